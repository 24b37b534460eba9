/*
 * Stand-in for trinea android-common's FailedReason (served by no registry): why an image
 * could not be had.
 */
package cn.trinea.android.common.entity;

public class FailedReason {
	private final Throwable cause;

	public FailedReason(Throwable cause) {
		this.cause = cause;
	}

	@Override
	public String toString() {
		return "FailedReason: " + cause;
	}
}
