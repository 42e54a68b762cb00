/*
 * One method maps a uri to a disk file name; CacheKeyGenerator implements it.
 */
package unnamed;

/**
 * Gives the disk cache file name for a uri.
 */
public interface FileNameGenerator {
	String generate(String uri);
}
