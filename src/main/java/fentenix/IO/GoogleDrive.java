/*
 * Declares an empty public class with no fields or methods.
 */
package fentenix.IO;

public class GoogleDrive
{
}
