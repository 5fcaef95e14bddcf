// Stand-in for the Laiwang SDK (not served by any registry): a message to share to Laiwang.
package com.laiwang.sdk.message;

public interface IILWMessage {
}
