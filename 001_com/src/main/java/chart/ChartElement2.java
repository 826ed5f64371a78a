package chart;

/**
 * Chart element contract; it adds no members to G_2.
 */
public interface ChartElement2 extends com.mirafen.mvc.G_2 {

}
