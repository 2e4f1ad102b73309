// Plain stand-in for the AdWhirl SDK's com.adwhirl.obj.Ration (ads are not rebuilt): a network's
// share in the rotation. The adapters only pass it on, so it holds nothing.
package com.adwhirl.obj;

public class Ration {
}
