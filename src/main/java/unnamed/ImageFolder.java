/*
 * A bean for one picture folder. setDir also derives name, so name has no setter and stays null
 * until setDir runs.
 */
package unnamed;

/**
 * A folder of pictures: its path, its first picture, how many it holds, and its name (the last
 * part of the path).
 */
public class ImageFolder {
	private String dir;
	private String firstImagePath;
	private String name;
	private int count;

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
		// Keeps what follows the last slash, e.g. a/b/Camera gives Camera. A path ending in a
		// slash gives an empty name, and a null dir throws NullPointerException.
		this.name = dir.substring(dir.lastIndexOf('/') + 1);
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
