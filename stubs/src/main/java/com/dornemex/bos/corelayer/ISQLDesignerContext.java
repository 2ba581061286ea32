// Stand-in for the report engine's core-layer type com.dornemex.bos.corelayer.ISQLDesignerContext (named only).
package com.dornemex.bos.corelayer;

public interface ISQLDesignerContext {
}
