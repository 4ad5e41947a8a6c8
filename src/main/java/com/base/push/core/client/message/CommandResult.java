package com.base.push.core.client.message;

/** The outcome of a command sent to a push platform; this SDK sends none yet. */
public class CommandResult {
}
