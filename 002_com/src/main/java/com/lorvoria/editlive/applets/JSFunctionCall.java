package com.lorvoria.editlive.applets;

/** A call of a JavaScript function of the host page: its name and its (string) arguments. */
public class JSFunctionCall {

    private final String _functionName;
    private final String[] _functionParameters;

    public JSFunctionCall(String functionName, String[] functionParameters) {
        _functionName = functionName;
        _functionParameters = functionParameters;
    }

    public String getFunctionName() {
        return _functionName;
    }

    public String[] getFunctionParameters() {
        return _functionParameters;
    }
}
