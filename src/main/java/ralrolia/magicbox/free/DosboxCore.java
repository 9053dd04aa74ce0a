package ralrolia.magicbox.free;

/*
 * Represents DOSBox core.
 */
public enum DosboxCore
{
	/**
	 * Renaming a constant changes the string returned by name() and accepted by valueOf().
	 */
	v74,
	svn,
	x,
	daum
}
