/*
 * Callback reporting whether a data prefetch finished successfully.
 */
package ssz.com;

public interface IPrefetchData
{
	public void onPrefetchDataFinished(Boolean result);

}
