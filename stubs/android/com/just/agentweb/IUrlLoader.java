/* Stand-in for AgentWeb's IUrlLoader (see AgentWeb.java): reloads the page. */
package com.just.agentweb;

public interface IUrlLoader {
    void reload();
}
