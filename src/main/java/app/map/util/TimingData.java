/*
 * Holds four long time values (start, end, pause and resume), each with a plain getter and setter;
 * all start at 0 and nothing checks their order.
 */
package app.map.util;

public class TimingData {
	private long startTime, endTime, pauseTime, resumeTime;



	public long getResumeTime() {
		return resumeTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public long getPauseTime() {
		return pauseTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setResumeTime(long resumeTime) {
		this.resumeTime = resumeTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setPauseTime(long pauseTime) {
		this.pauseTime = pauseTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	


}
