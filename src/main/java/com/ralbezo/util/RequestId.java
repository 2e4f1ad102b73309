package com.ralbezo.util;

public class RequestId {
	// request ids cycle from 1 to 255; -1 means not initialized yet
	private static int m_nextRequestId = -1;

	public static void increaseNextRequestId()
	{
		// Wraps 255 back to 1 rather than to 0.
		if (m_nextRequestId == 255)
			m_nextRequestId = 1;
		else
			m_nextRequestId++;
	}

	public static int getNextRequestId()
	{
		if (m_nextRequestId == -1)
			m_nextRequestId = Util.getRandomNumber(Util.srand(0), 1, 255);
		return m_nextRequestId;
	}
}
