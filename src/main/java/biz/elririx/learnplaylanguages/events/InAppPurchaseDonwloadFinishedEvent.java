/*
 * Empty marker that BillingProcessorManager posts on the EventBus after recording a product.
 */
package biz.elririx.learnplaylanguages.events;

public class InAppPurchaseDonwloadFinishedEvent {
}
