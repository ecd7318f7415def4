/* Stand-in for the SmartFox 2X client: receives the events it registered for. */
package sfs2x.client.core;

import com.smartfoxserver.v2.exceptions.SFSException;

public interface IEventListener {
	void dispatch(BaseEvent event) throws SFSException;
}
