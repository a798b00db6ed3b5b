package ir.welnetor.woocommerce.responses;

/**
 * Adds no fields, so only data from Response is read.
 */
public class SubmitCommentResponse extends Response {
}
