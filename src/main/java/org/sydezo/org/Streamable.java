package org.sydezo.org;

/**
 * streamFeature is called once per parsed feature, then streamCompleted once after ogrinfo output
 * ends.
 */
public interface Streamable {
	
	/**
	 *  When a feature is found, it is streamed.
	 * @param fea {@link Feature}
	 */
	public void streamFeature(Feature fea);
	
	/**
	 * When all features is parsed, this method is called.
	 */
   public void streamCompleted();
}
