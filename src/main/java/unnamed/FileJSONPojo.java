/*
 * A plain bean whose four fields start as empty strings rather than null, so getters never return
 * null for a field nobody set. Setters store whatever they are given, null included.
 */
package unnamed;

/**
 * A file as the server describes it: u its url, f a full url that replaces u when set, k its key
 * and h its version.
 */
public class FileJSONPojo {
	private String u = "";
	private String f = "";
	private String k = "";
	private String h = "";

	public String getU() {
		return u;
	}

	public void setU(String u) {
		this.u = u;
	}

	public String getF() {
		return f;
	}

	public void setF(String f) {
		this.f = f;
	}

	public String getK() {
		return k;
	}

	public void setK(String k) {
		this.k = k;
	}

	public String getH() {
		return h;
	}

	public void setH(String h) {
		this.h = h;
	}
}
