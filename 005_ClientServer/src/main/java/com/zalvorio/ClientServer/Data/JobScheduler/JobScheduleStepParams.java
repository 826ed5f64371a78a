/*
 * Contract for a step's extra parameters: owning step access and list reset.
 */
package com.zalvorio.ClientServer.Data.JobScheduler;

public interface JobScheduleStepParams {
	public JobScheduleStep getJobScheduleStep();
	public void setJobScheduleStep(JobScheduleStep step);
	public void initializeLists();
}
