package com.aldemex.bbs.beans;

import com.aldemex.bbs.until.URLUntil;

import java.io.Serializable;

/**
 * A topic, from topic!getAllDoctorTopics or fileuploadServlet, as kept in tb_topic. imgpath holds
 * the paths of its pictures under the server address, separated by commas.
 */
public class TopicBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String time;
	private String content;
	private String author;
	private String imgpath;
	private String url;
	private String nmsg_flag;
	private String authorName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getImgpath() {
		return imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getNmsg_flag() {
		return nmsg_flag;
	}

	public void setNmsg_flag(String nmsg_flag) {
		this.nmsg_flag = nmsg_flag;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	/**
	 * The full addresses of the pictures in imgpath; none for an empty path or the text "null".
	 */
	public String[] getImageUrls(String imgpath) {
		if (imgpath == null || "".equals(imgpath) || "null".equals(imgpath)) {
			return new String[0];
		}
		String[] urls = imgpath.split(",");
		for (int i = 0; i < urls.length; i++) {
			urls[i] = URLUntil.URL + urls[i];
		}
		return urls;
	}
}
