package com.velbelix.opensphere.script;

/**
 * A parameter definition with the value given to it for one call or test run.
 */
public class ParamInfo {

    private final ParamDef paramDef;
    private final String value;

    public ParamInfo(ParamDef paramDef, String value) {
        this.paramDef = paramDef;
        this.value = value;
    }

    public ParamDef getParamDef() {
        return paramDef;
    }

    /**
     * Same as getParamDef: both return the one definition given to the constructor.
     */
    public ParamDef getParameter() {
        return paramDef;
    }

    public String getValue() {
        return value;
    }
}
