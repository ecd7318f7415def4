/* Stand-in for the SmartFox 2X client: a request, as one line of the stand-in's protocol. */
package sfs2x.client.requests;

public abstract class BaseRequest {
	public abstract String toWireLine();
}
