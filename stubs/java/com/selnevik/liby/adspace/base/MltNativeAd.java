// Stand-in for the SelneVik ad SDK, which Maven does not serve: a loaded native ad. The stand-in
// loaders never make one.
package com.selnevik.liby.adspace.base;

public interface MltNativeAd
{
}
