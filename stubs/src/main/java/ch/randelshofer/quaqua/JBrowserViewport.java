package ch.randelshofer.quaqua;

public class JBrowserViewport {
}
