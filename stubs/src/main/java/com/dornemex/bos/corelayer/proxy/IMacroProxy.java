// Stand-in for the report engine's callback com.dornemex.bos.corelayer.proxy.IMacroProxy (named only).
package com.dornemex.bos.corelayer.proxy;

public interface IMacroProxy {
}
