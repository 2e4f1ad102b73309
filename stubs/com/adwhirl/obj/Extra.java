// Plain stand-in for the AdWhirl SDK's com.adwhirl.obj.Extra (ads are not rebuilt): the banner
// colours that the adapters read. White text on black.
package com.adwhirl.obj;

public class Extra {
	public int bgRed = 0;
	public int bgGreen = 0;
	public int bgBlue = 0;
	public int fgRed = 255;
	public int fgGreen = 255;
	public int fgBlue = 255;
}
