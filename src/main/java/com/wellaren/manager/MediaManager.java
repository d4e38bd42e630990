package com.wellaren.manager;

/**
 * What the media player plays: its source, title and whether it is a video.
 */
public final class MediaManager {

	public String source;

	public String title;

	public boolean video;

	public void setSource(String source, String title) {
		this.source = source;
		this.title = title;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}
}
