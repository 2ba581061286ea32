/*
 * An empty class: it holds no state and defines no behavior.
 */
package com.dornemex.bos.qing.imagelibrary.domian;

public class ImgLibResInfoManagerDomain {
}
