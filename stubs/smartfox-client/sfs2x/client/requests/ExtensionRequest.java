/* Stand-in for the SmartFox 2X client: a command for the zone's server extension. */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

public class ExtensionRequest extends BaseRequest {
	private final String cmd;
	private final SFSObject params;

	public ExtensionRequest(String cmd, SFSObject params) {
		this.cmd = cmd;
		this.params = params;
	}

	@Override
	public String toWireLine() {
		return "EXT " + cmd + " " + params.toWire();
	}
}
