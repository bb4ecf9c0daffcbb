/*
 * Posted to the main thread by ImageLoader to hand a finished request's bitmap, possibly null, to
 * its callback, swallowing callback exceptions.
 */
package com.fensavo.octopus.net.cache2;

class CallbackRunnable implements Runnable {

	final ImageLoader outer;
	private final ImageRequest request;

	CallbackRunnable(ImageLoader outer, ImageRequest request) {
		this.outer = outer;
		this.request = request;
	}

	@Override
	public void run() {
		try {
			if (request.callback != null) {
				request.callback.imageCallback(request.bitmap);
			}
		} catch (Exception e) {
		}
	}
}
