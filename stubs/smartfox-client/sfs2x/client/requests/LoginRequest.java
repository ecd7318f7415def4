/* Stand-in for the SmartFox 2X client: log in to a zone. */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

public class LoginRequest extends BaseRequest {
	private final SFSObject params = new SFSObject();

	public LoginRequest(String userName, String password, String zoneName) {
		params.putUtfString("user", userName);
		params.putUtfString("password", password);
		params.putUtfString("zone", zoneName);
	}

	@Override
	public String toWireLine() {
		return "LOGIN " + params.toWire();
	}
}
