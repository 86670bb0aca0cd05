/*
 * Two static ints, m_nLoadIdx and m_nLoadState, shared without any logic.
 */
package kr.co.torlenia.util;

public class SImage {
	public static int	m_nLoadIdx;
	public static int	m_nLoadState;
};
