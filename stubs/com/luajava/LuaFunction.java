package com.luajava;

/**
 * Stand-in for the Lua runtime's callback type, which the host app hands in and this build can't
 * get: only the member the library calls. A caller passes a lambda.
 */
public interface LuaFunction<T> {

    T call(Object... args);
}
