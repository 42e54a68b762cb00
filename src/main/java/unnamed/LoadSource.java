/*
 * Three values name the cache level, or the network fetch, that produced a bitmap.
 */
package unnamed;

/**
 * Where BitmapLoader found a bitmap.
 */
public enum LoadSource {
	MEMORY, DISK, NETWORK
}
