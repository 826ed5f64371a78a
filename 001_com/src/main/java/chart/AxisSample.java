package chart;

/**
 * A point on a date scale while the scale walks its dates: the date serial, and the mark the
 * walk sets when it starts.
 */
public class AxisSample
{
	public double number;
	private boolean valid;

	public void setValid(boolean valid)
	{
		this.valid = valid;
	}
}
