package ch.randelshofer.quaqua;

public class JBrowser {
}
