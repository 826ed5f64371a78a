package com.zalvorio.ClientServer.Data.SalaryPlan;

public class CalcCal implements java.io.Serializable {
}
