/*
 * Holds one camera's name, DID, user and password with no setters. Only name, user and password
 * have getters, and toString leaves the password out.
 */
package object.p2pipcam.bean;

public class CameraParamsBean {
	private String name;
	private String did;
	private String user;
	private String pwd;

	public CameraParamsBean(String name, String did, String user, String pwd) {
		this.name = name;
		this.did = did;
		this.user = user;
		this.pwd = pwd;
	}

	public String getName() {
		return name;
	}

	public String getUser() {
		return user;
	}

	public String getPwd() {
		return pwd;
	}

	@Override
	public String toString() {
		return "CameraParamsBean [name=" + name + ", did=" + did + ", user=" + user + "]";
	}
}
