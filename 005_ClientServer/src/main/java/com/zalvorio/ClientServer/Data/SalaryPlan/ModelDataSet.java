package com.zalvorio.ClientServer.Data.SalaryPlan;

public class ModelDataSet implements java.io.Serializable {
}
