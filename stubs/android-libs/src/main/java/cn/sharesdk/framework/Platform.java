// Stand-in for ShareSDK's Platform (cn.sharesdk.framework): only a callback parameter type here.
package cn.sharesdk.framework;

public abstract class Platform {
}
