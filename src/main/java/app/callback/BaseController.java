/*
 * Declares an empty abstract class; subclasses inherit no fields or methods.
 */
package app.callback;

public abstract class BaseController {
}
