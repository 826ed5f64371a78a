package com.zalvorio.ClientServer.Data.SalaryPlan;

public class SPCommonUtilities implements java.io.Serializable {
}
