package chart;

/**
 * Chart element contract; it adds no members to ModelElement.
 */
public interface ChartElement2 extends com.mirafen.mvc.ModelElement {

}
