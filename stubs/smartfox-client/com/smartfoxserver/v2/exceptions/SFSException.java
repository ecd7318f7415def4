/* Stand-in for the SmartFox 2X API: its checked exception. */
package com.smartfoxserver.v2.exceptions;

public class SFSException extends Exception {
}
