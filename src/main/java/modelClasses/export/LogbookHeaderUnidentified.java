package modelClasses.export;

/**
 * Header of the unidentified driving records of a day; the same data as a driver's header.
 */
public class LogbookHeaderUnidentified extends LogbookHeader
{
}
