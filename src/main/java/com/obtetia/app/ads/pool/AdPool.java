package com.obtetia.app.ads.pool;

import android.app.Activity;
import android.os.AsyncTask;

import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.ads.AdRequestListener;
import com.obtetia.app.ads.ads.Ad;
import com.obtetia.app.ads.factories.AdFactory;
import com.obtetia.app.ads.factories.AdFactoryIdentifier;
import com.obtetia.app.ads.factories.AdFactoryInstantiationException;
import com.obtetia.app.ads.factories.AdFactoryMaker;
import com.obtetia.app.utils.Log;
import com.obtetia.app.utils.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pool of ads from different ad factories that keeps requesting ads to stay at a minimum size, providing an ad synchronously
 * and restoring the pool size in the background. Factories are initially picked with a probability based on their configured
 * weights; after a failed request, the next pick is based on the fail rate of each factory.
 */
public class AdPool {

	// Constants
	private static final int minimumPoolSizeDefaultValue = 10;
	/**
	 * These bounds are static and shared by every pool. Changing them affects only later
	 * constructor or setPoolMinimumSize calls, not sizes already stored.
	 */
	private static int minimumPoolSizeMinAcceptedValue = 3;
	private static int minimumPoolSizeMaxAcceptedValue = 20;
	
	// Properties
	private Activity activity;
	
	// Members
	private int poolMinimumSize;
	private AtomicInteger pendingAdRequests;
	private Map<AdFactoryIdentifier, AdFactory> adsFactories;
	private List<Ad> loadedAds;

	// Map containing distribution intervals of form (lower_bound, upper_bound). It is used to pick an ad factory randomly based on these
	private Map<AdFactoryIdentifier, Pair<Integer, Integer>> adsFactoriesDistributionIntervals;
	// Map containing fail rates (first: fails, second: completed requests, to be able to compute a frequency)
	private Map<AdFactoryIdentifier, Pair<Integer, Integer>> adsFactoriesFailRate;
	
	public static void setMinimumPoolSizeMinAcceptedValue(int minimumPoolSizeMinAcceptedValue) {
		AdPool.minimumPoolSizeMinAcceptedValue = minimumPoolSizeMinAcceptedValue;
	}

	public static void setMinimumPoolSizeMaxAcceptedValue(int minimumPoolSizeMaxAcceptedValue) {
		AdPool.minimumPoolSizeMaxAcceptedValue = minimumPoolSizeMaxAcceptedValue;
	}

	public static int getMinimumPoolSizeMinAcceptedValue() {
		return minimumPoolSizeMinAcceptedValue;
	}

	public static int getMinimumPoolSizeMaxAcceptedValue() {
		return minimumPoolSizeMaxAcceptedValue;
	}

	/**
	 * Creates an instance of a pool given a config
	 *
	 * @param activity
	 * @param poolConfiguration
     */
	public AdPool(Activity activity, PoolConfiguration poolConfiguration) throws PoolConfigurationException {
		this.activity = activity;

		if (poolConfiguration == null) {
			throw new PoolConfigurationException("Pool configuration must not be null");
		}

		// Minimum size
		int minSize = poolConfiguration.getPoolMinimumSize();
		// Out-of-range sizes fall back to the default rather than to the nearest bound: with
		// bounds 3..20, a size of 25 becomes 10, not 20.
		minSize = (minSize < minimumPoolSizeMinAcceptedValue || minSize > minimumPoolSizeMaxAcceptedValue) ? minimumPoolSizeDefaultValue : minSize;
		this.poolMinimumSize = minSize;

		// Factories weights
		Map<AdFactoryIdentifier, Integer> factoriesDistribution = poolConfiguration.getFactoriesWeights();
		if (factoriesDistribution == null) {
			throw new PoolConfigurationException("Ad factories weights in pool configuration must not be null");
		}

		initAdFactories(factoriesDistribution);

		// Must run after initAdFactories, because the initial fetches need the factories and the
		// weight intervals.
		startPool();
	}

	/**
	 * Binds the pool and its factories to a new Activity, so later fetches use the live one.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
		for (AdFactory adFactory : this.adsFactories.values()) {
			adFactory.setActivity(activity);
		}
	}

	/**
	 * Get the minimum size of the pool.
	 *
	 * @return
     */
	public int getPoolMinimumSize() {
		return this.poolMinimumSize;
	}

	/**
	 * Sets the minimum size of the pool dynamically, falling back to the default value when out of the accepted range
	 *
	 * @param minSize
     */
	public void setPoolMinimumSize(int minSize) {
		minSize = (minSize < minimumPoolSizeMinAcceptedValue || minSize > minimumPoolSizeMaxAcceptedValue) ? minimumPoolSizeDefaultValue : minSize;
		this.poolMinimumSize = minSize;
	}

	/**
	 * Starts the pool, starting X requests (set in config) to pre-fill the pool with ads
	 */
	private void startPool() {
		this.pendingAdRequests = new AtomicInteger(0);
		this.loadedAds = new ArrayList<Ad>();

		// Start fetching the initial minimumPoolSize ads
		for (int i = 0; i < this.poolMinimumSize; ++i) {
			// Select one of the factories based on the distribution
			AdFactory adFactory = selectAdFactoryBasedOnDistribution(this.adsFactoriesDistributionIntervals);

			adFactory.fetchAd();
			this.pendingAdRequests.incrementAndGet();
		}
	}

	private void initAdFactories(Map<AdFactoryIdentifier, Integer> adsFactoriesWeights) throws PoolConfigurationException {
		// Create all ad factories
		this.adsFactories = new HashMap<AdFactoryIdentifier, AdFactory>();
		boolean anyException = false;
		String exceptionMessage = "";
		Iterator<AdFactoryIdentifier> factoriesIterator = adsFactoriesWeights.keySet().iterator();

		// Stops at the first factory that cannot be created and rethrows its message, so a pool is
		// never built with only part of the configured factories.
		while (factoriesIterator.hasNext() && anyException == false) {
			AdFactoryIdentifier factoryId = factoriesIterator.next();
			try {
				AdFactory factory = AdFactoryMaker.createFactory(activity, factoryId);
				factory.addListener(new AdFactoryRequestListener(factoryId));
				adsFactories.put(factoryId, factory);
			} catch (AdFactoryInstantiationException e) {
				anyException = true;
				exceptionMessage = e.getMessage();
			}
		}

		if (anyException) {
			throw new PoolConfigurationException(exceptionMessage);
		}
		
		this.adsFactoriesDistributionIntervals = new HashMap<AdFactoryIdentifier, Pair<Integer, Integer>>();
		this.adsFactoriesFailRate = new HashMap<AdFactoryIdentifier, Pair<Integer, Integer>>();
		// Compute distribution intervals to be able to pick factories randomly, and also statistics counters
		int accum = 0;
		for (AdFactoryIdentifier adFactoryId : adsFactoriesWeights.keySet()) {
			int adFactoryWeight = adsFactoriesWeights.get(adFactoryId);

			if (adFactoryWeight != 0) {
				// Intervals are laid out in the map's iteration order. For example, weights 3 then
				// 5 give (1,3) then (4,8). A zero weight gets no interval, so the weighted draw
				// never picks that factory.
				this.adsFactoriesDistributionIntervals.put(adFactoryId, new Pair<Integer, Integer>(accum + 1, accum + adFactoryWeight));
				accum += adFactoryWeight;
			}

			// Also init statistics counter
			this.adsFactoriesFailRate.put(adFactoryId, new Pair<Integer, Integer>(0, 0));
		}
	}
	
	/**
	 * Adds an ad to the pool.
	 * 
	 * Synchronized as results from the different ad factories arrive from different threads.
	 * 
	 * @param ad
	 */
	private void addAd(Ad ad) {
		// Uses the same lock as fetchAdIfNecessary and popAd, so their size checks see a
		// consistent count.
		synchronized(this.loadedAds) {
			this.loadedAds.add(ad);
		}
	}
	
	/**
	 * Gives an Ad Factory based on a probability distribution map given as parameter.
	 * 
	 * @param distribution Map containing pairs <factoryId, lowerBoundUpperBound> defining intervals of probabilities associated to each factory
	 * @return a randomly picked factory based on the given distribution
	 */
	private AdFactory selectAdFactoryBasedOnDistribution(Map<AdFactoryIdentifier, Pair<Integer, Integer>> distribution) {
		AdFactory retAdFactory = null;
		// An empty distribution (for example, all weights zero) falls back to a uniform pick over
		// all factories. With no factories at all, nextInt(0) throws IllegalArgumentException.
		if (distribution != null && distribution.isEmpty() == false) {

			List<Integer> maxLimits = new ArrayList<Integer>();
			for (Pair<Integer, Integer> interval : distribution.values()) {
				maxLimits.add(interval.getSecond());
			}
			
			Random random = new Random();
			// Draws uniformly from 1 to the largest upper bound, inclusive.
			int randomNumberInsideDistribution = random.nextInt(Collections.max(maxLimits)) + 1;
		
			AdFactoryIdentifier selectedfactoryId = null;
			Iterator<Entry<AdFactoryIdentifier, Pair<Integer, Integer>>> it = distribution.entrySet().iterator();
			
			while(it.hasNext() && selectedfactoryId == null) {
				Entry<AdFactoryIdentifier, Pair<Integer, Integer>> factoryInterval = it.next();

				// Both bounds are inclusive, and the first matching entry in iteration order wins.
				if (randomNumberInsideDistribution >= factoryInterval.getValue().getFirst() && randomNumberInsideDistribution <= factoryInterval.getValue().getSecond()) {
					selectedfactoryId = factoryInterval.getKey();
				}					
			}

			// Null when no interval contains the draw.
			retAdFactory = (selectedfactoryId != null ? this.adsFactories.get(selectedfactoryId) : null);
		} else {
			// If no distribution provided, pick one factory randomly directly from the list
			Random random = new Random();
			int randomNumber = random.nextInt(this.adsFactories.size());
			retAdFactory = (AdFactory)this.adsFactories.values().toArray()[randomNumber];
		}

		return retAdFactory;
	}
	
	/**
	 * Fetches an ad from one of the existing ad factories if needed (loaded ads plus pending requests are fewer than the minimum pool size).
	 * 
	 * Synchronized as it will be invoked from different threads, and the check and the request count update must be atomic.
	 * 
	 * @param adsFactoriesDistributionIntervals Distribution to use when picking the factory where to request the new ad
	 */
	private void fetchAdIfNecessary(Map<AdFactoryIdentifier, Pair<Integer, Integer>> adsFactoriesDistributionIntervals) {
		Log.d("AdsPool", "fetchAdIfNecessary() called");
		// Avoid concurrency issues with checks on the amount of ads obtained
		synchronized(this.loadedAds) {
			// Pending requests are counted together with loaded ads so in-flight requests are not
			// duplicated. For example, with minimum 10, 7 loaded and 3 pending means no new fetch.
			int totalAdsCountInsidePool = this.loadedAds.size() + this.pendingAdRequests.get();
			if (totalAdsCountInsidePool < this.poolMinimumSize) {
				// Incremented inside the lock and before fetchAd, so a concurrent check already
				// sees this request.
				this.pendingAdRequests.incrementAndGet();

				// Select one of the factories randomly based on the given distribution
				AdFactory adFactory = selectAdFactoryBasedOnDistribution(adsFactoriesDistributionIntervals);
				adFactory.fetchAd();
			}
		}
	}

	/**
	 * Starts a fetch asynchronously after a pause, when the network is available
	 *
	 * @param adsFactoriesDistributionIntervals Distribution to use when picking the factory where to request the new ad
     */
	private void asyncFetchAdIfNecessaryWithPause(final Map<AdFactoryIdentifier, Pair<Integer, Integer>> adsFactoriesDistributionIntervals)  {
		new AsyncTask<Integer, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Integer... params) {
				// Pause to avoid too many simultaneous requests
				try {
					// Runs on an AsyncTask background thread. If interrupted, the stack trace is
					// printed and the fetch check continues.
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// When offline nothing is fetched. Refill is retried only on the next popAd or
				// failed request.
				if (ObtetiaApplication.getInstance().isNetworkAvailable()) {
					fetchAdIfNecessary(adsFactoriesDistributionIntervals);
				}

				return true;
			}
		}.execute(0);
	}

	/**
	 * Returns a random ad from the loaded ads, or null if there is none, triggering a new fetch if necessary.
	 * 
	 * Can be invoked from different threads, so the removal is synchronized.
	 * 
	 * @return ad
	 */
	public Ad popAd() {
		Log.d("AdsPool", "popAd() called. pendingAdRequests: " + this.pendingAdRequests + " loadedAds: " + this.loadedAds.size());
		Ad retAd = null;
		synchronized(this.loadedAds) {
			if (!this.loadedAds.isEmpty()) {
				Random random = new Random();			
				// Picks a uniformly random loaded ad, not the oldest.
				retAd = this.loadedAds.remove(random.nextInt(this.loadedAds.size()));
			}
		}

		// Check and start pool again if needed
		asyncFetchAdIfNecessaryWithPause(this.adsFactoriesDistributionIntervals);

		if (retAd == null) {
			Log.d("AdsPool", "popAd() gives null");
		} else {
			Log.d("AdsPool", "popAd() gives ad");
		}

		return retAd;
	}

	// Fail rate statistics
	/**
	 * Creates a distribution of the form (lower_bound, upper_bound) for each factory, where each interval has a length of
	 * 100 minus the fail percentage of the factory (100 when the factory has no completed requests yet).
	 */
	private Map<AdFactoryIdentifier, Pair<Integer, Integer>> createDistributionBasedOnFailRate() {
		// Callers may already hold this lock (onAdRequestFailed). Java monitors are reentrant, so
		// this does not block.
		synchronized(this.adsFactoriesFailRate) {
			Map<AdFactoryIdentifier, Pair<Integer, Integer>> retAdFactoryDistribution = new HashMap<AdFactoryIdentifier, Pair<Integer, Integer>>();
			
			// Create the distribution from the fail rates
			int accum = 0;
			for (Entry<AdFactoryIdentifier, Pair<Integer, Integer>> requesterData : this.adsFactoriesFailRate.entrySet()) {
				int accumIncrement;
				
				if(requesterData.getValue().getSecond() == 0) {
					// Avoid divisions by 0, and when no data, give the maximum frequency
					accumIncrement = 100;
				} else {
					// Compute frequency of fails
					float failPercentage = (((float)requesterData.getValue().getFirst() / requesterData.getValue().getSecond()) * 100);
					// Example: 1 fail in 3 completed gives 33.3%, truncated to 33, so an interval
					// length of 67. A factory that always failed gets length 0 and no interval;
					// when all did, the distribution is empty and the pick is uniform.
					accumIncrement = 100 - (int)failPercentage;
				}
				
				if (accumIncrement > 0) {
					retAdFactoryDistribution.put(requesterData.getKey(), new Pair<Integer, Integer>(accum + 1, accum + accumIncrement));
				}
				accum += accumIncrement;
			}
			
			printDistribution(retAdFactoryDistribution);
			
			return retAdFactoryDistribution;
		}
	}
	
	/**
	 * One listener per factory, so each callback updates that factory's counters. Callbacks can
	 * arrive on different threads.
	 */
	private class AdFactoryRequestListener implements AdRequestListener {
		
		// Properties
		private AdFactoryIdentifier factoryId;
		
		// Constructor
		public AdFactoryRequestListener(AdFactoryIdentifier id) {
			this.factoryId = id;
		}
		
		// Interface implementation
		@Override
		public void onAdRequestSuccessful(Ad ad) {
			Log.d("AdsPool", "Ad obtained from " + this.factoryId.name());
			// One request went through, decrease count
			pendingAdRequests.decrementAndGet();
			
			// Manage the stats
			synchronized(adsFactoriesFailRate) {
				Pair<Integer, Integer> adFactoryFailRate = adsFactoriesFailRate.get(this.factoryId);
				// Success only counts a completed request and does not schedule a refill. Only
				// popAd and failures do.
				adFactoryFailRate.setSecond(adFactoryFailRate.getSecond() + 1);				
			}
			
			// Add the ad to the pool
			addAd(ad);
		}

		@Override
		public void onAdRequestFailed(String message) {
			Log.d("AdsPool", "Failed to obtain Ad from " + this.factoryId.name());
			// One request failed, decrease count
			pendingAdRequests.decrementAndGet();
			
			// Manage the stats and create a new distribution based on these
			Map<AdFactoryIdentifier, Pair<Integer, Integer>> adsFactoryFailRateDistribution;
			synchronized(adsFactoriesFailRate) {
				Pair<Integer, Integer> adFactoryFailRate = adsFactoriesFailRate.get(this.factoryId);
				// Both counters rise on a failure, so fails never exceed completed and the fail
				// percentage stays within 0..100.
				adFactoryFailRate.setFirst(adFactoryFailRate.getFirst() + 1);
				adFactoryFailRate.setSecond(adFactoryFailRate.getSecond() + 1);
				
				adsFactoryFailRateDistribution = createDistributionBasedOnFailRate();
			}

			// Recheck if we need to start more requests to keep the pool full
			asyncFetchAdIfNecessaryWithPause(adsFactoryFailRateDistribution);
		}
	}
	
	// Debug
	private void printDistribution(Map<AdFactoryIdentifier, Pair<Integer, Integer>> distribution) {
		// Prints the raw (fails, completed) counters per factory to standard output.
		for (Entry<AdFactoryIdentifier,Pair<Integer, Integer>> requester : this.adsFactoriesFailRate.entrySet()) {
			System.out.println(requester.getKey().toString() + "->(" + requester.getValue().getFirst() + "," + requester.getValue().getSecond() + ")");
		}
	}
}
