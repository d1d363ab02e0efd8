package com.jk.framework.common.utils.vo;

/**
 * HTTP status and body of a call; both stay null when the call fails.
 */
public class ResponseEntity {
	/**
	 * Integer rather than int, so a failed call leaves it null instead of 0.
	 */
	private Integer code;
	private String body;

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
