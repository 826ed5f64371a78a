package com.lorvoria.apache.commons.httpclient;


public class LorvoriaDES {
}
