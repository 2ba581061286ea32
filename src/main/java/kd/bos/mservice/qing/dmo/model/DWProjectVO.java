/*
 * Project with an id and a name; only the id has a getter.
 */
package kd.bos.mservice.qing.dmo.model;

public class DWProjectVO {

	private Long projectId;
	private String projectName;

	public Long getProjectId() {
		return projectId;
	}
}
