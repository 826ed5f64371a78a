package com.zalvorio.ClientServer.RequestResponse.Generator;

public class GeneratorFrame implements java.io.Serializable {
}
