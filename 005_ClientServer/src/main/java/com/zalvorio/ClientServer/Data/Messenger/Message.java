package com.zalvorio.ClientServer.Data.Messenger;

public class Message implements java.io.Serializable {
}
