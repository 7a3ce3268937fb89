/*
 * Entity for one stored message; the @Id on id marks the key column, which inserts built with
 * withoutId leave out so the database fills it.
 */
package cn.alvavia.example;

import cn.alvavia.framework.annotation.Id;

import java.util.Date;

/**
 * 示例实体，对应表demo_message
 */
public class DemoMessage {
	@Id
	private Integer id;
	private String content;
	private Date createTime;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
