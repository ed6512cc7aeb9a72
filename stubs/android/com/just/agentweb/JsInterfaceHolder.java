/* Stand-in for AgentWeb's JsInterfaceHolder (see AgentWeb.java): Java objects the page calls. */
package com.just.agentweb;

public interface JsInterfaceHolder {
    JsInterfaceHolder addJavaObject(String name, Object object);
}
