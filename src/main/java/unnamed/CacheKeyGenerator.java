/*
 * Implements FileNameGenerator by handing the uri to Md5Util.md5Hex and returning that text as the
 * file name.
 */
package unnamed;

import com.belleno.util.md5.Md5Util;

/**
 * Names a cache file by the MD5 hex of its uri.
 */
public class CacheKeyGenerator implements FileNameGenerator {

	@Override
	public String generate(String uri) {
		return Md5Util.md5Hex(uri);
	}
}
