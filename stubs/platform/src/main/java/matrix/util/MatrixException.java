// Stands in for the platform API: the platform's checked exception.
package matrix.util;

public class MatrixException extends Exception {
	private static final long serialVersionUID = 1L;

	public MatrixException() {
	}

	public MatrixException(String message) {
		super(message);
	}
}
