/*
 * Activates a metered key against a remote subscription service and reports usage to it, keeping
 * the current service object in a static singleton. setMeteredKey fetches the key's subscriptions
 * over REST and parses the XML reply into records. When the first record's status counts as
 * active, the service installs itself as the shared instance, and getStatus reads that instance.
 * updateUsage then takes the pending quantity and credits from LicenseState, matches them to
 * product items of the subscription's pricing plan, and sends them back with a PUT. Server-error
 * and failure timestamps and counters live in LicenseState, each group behind its own lock, and
 * decide when an error is tolerated or the key is dropped.
 */
package com.aspose.threed;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

final class MeteringService
{
    /**
     * Current service object. setMeteredKey replaces it with an activated instance, and
     * updateUsage replaces it with a fresh, unactivated one when the subscription is inactive or
     * keeps failing. Callers should therefore fetch it through getInstance each time rather than
     * hold on to an old reference.
     */
    private static MeteringService instance = new MeteringService();

    static MeteringService getInstance()
    {
        return MeteringService.instance;
    }

    /**
     * Sets the credentials used for this service's own REST calls and takes the base URL from the
     * system property threed.metering.url when it is present. Field initializers run before this
     * body, so these values replace the field defaults. A new instance has no metered key and
     * activationState 4096, so getStatus reports it as inactive.
     */
    public MeteringService()
    {
        final boolean trialMode = BuildInfo.trialMode;
        this.apiPublicKey = "YOUR_PUBLIC_API_KEY";
        this.apiPrivateKey = "YOUR_PRIVATE_API_KEY";
        this.baseUrl = System.getProperty("threed.metering.url", "https://purchase-api.example/v1.2");
        final boolean initialized = BuildInfo.initialized;
    }

    /**
     * Returns true when the key pair was accepted. Null or empty keys return false without any
     * request. Otherwise the subscriptions are fetched; if the first one is active, the keys and
     * state 256 are stored and this object becomes the shared instance. reached is set only when
     * the request finished without an exception, and only then is the server-error timestamp
     * cleared. A run of 500 errors therefore keeps its start time until the server answers again.
     */
    final boolean setMeteredKey(final String publicKey, final String privateKey) {
        boolean activated = false;
        boolean reached = false;
        try {
            if (publicKey != null && privateKey != null && publicKey.length() != 0 && privateKey.length() != 0) {
                final List<NamedRecord> subscriptions;
                if ((subscriptions = this.fetchSubscriptions(publicKey, privateKey)) != null) {
                    subscriptions.size();
                }
                // The assignment inside the condition both decides activation and sets the return
                // value; a null list counts as inactive.
                if (activated = isActiveSubscription(subscriptions)) {
                    this.publicKey = publicKey;
                    this.privateKey = privateKey;
                    this.activationState = 256;
                    MeteringService.instance = this;
                }
                reached = true;
            }
        }
        catch (Exception ex) {
            // a server error is tolerated for one day before the key is refused
            if (ex instanceof ApiException && ((ApiException)ex).getCode() == 500) {
                boolean expired = false;
                LicenseState.getInstance().serverErrorLock.lock();
                try {
                    // Only the first 500 error records its time; later ones keep it, so the day is
                    // measured from the start of an unbroken run of errors. Example: an error,
                    // then another 25 hours later with no successful request in between, gives a
                    // difference above 86,400,000 ms (24 hours), so the second one is refused.
                    if (LicenseState.getInstance().serverErrorSince == -1L) {
                        LicenseState.getInstance().serverErrorSince = System.currentTimeMillis();
                    }
                    if (System.currentTimeMillis() - LicenseState.getInstance().serverErrorSince > 86400000L) {
                        expired = true;
                    }
                }
                finally {
                    LicenseState.getInstance().serverErrorLock.unlock();
                }
                // Within the grace period the key is accepted as if active, although the
                // subscription could not be checked. Any other exception, and any 500 error after
                // the day has passed, leaves activated false.
                if (!expired) {
                    this.publicKey = publicKey;
                    this.privateKey = privateKey;
                    this.activationState = 256;
                    MeteringService.instance = this;
                    activated = true;
                }
            }
        }
        if (reached) {
            LicenseState.getInstance().serverErrorLock.lock();
            try {
                LicenseState.getInstance().serverErrorSince = -1L;
            }
            finally {
                LicenseState.getInstance().serverErrorLock.unlock();
            }
        }
        return activated;
    }

    /**
     * Only the first record is inspected. Its status, lowercased, counts as active when it
     * contains one of three substrings, so for example "Trialing" or "BillNotPaidOnTimeRetrying"
     * pass. A null or empty list, or a null status, gives false.
     */
    private static boolean isActiveSubscription(final List<NamedRecord> list) {
        boolean active = false;
        if (list != null && list.size() > 0) {
            String lowerCase;
            if ((lowerCase = list.get(0).getName()) != null && ((lowerCase = lowerCase.toLowerCase()).indexOf("active") != -1 || lowerCase.indexOf("trialing") != -1 || lowerCase.indexOf("billnotpaidontimeretrying") != -1)) {
                active = true;
            }
        }
        return active;
    }

    /**
     * Returns one NamedRecord per child node of the XML root, an empty list when there is no root
     * element, or null when the reply is null or empty. The customer keys travel as query
     * parameters, while the REST client is built from this service's own credentials. Parse
     * failures are rethrown as ApiException 1006 carrying the raw reply; exceptions from the
     * request itself leave this method unchanged.
     */
    private List<NamedRecord> fetchSubscriptions(final String publicKey, final String privateKey) throws Exception {
        final RestClient client = RestClient.create(new ApiConfiguration(this.apiPublicKey, this.apiPrivateKey), this.baseUrl, false);
        final String template = "/subscriptions/site-{siteSubdomain}?status={status}&pageNumber={pageNumber}&pageSize={pageSize}&publicApiKey={publicApiKey}&privateApiKey={privateApiKey}".replace("{format}", "xml").replaceAll("\\*", "");
        final String method = "GET";
        final HashMap<String, String> headerParams = new HashMap<String, String>();
        final HashMap<String, Object> formParams = new HashMap<String, Object>();
        final String lowerCase = publicKey.toLowerCase();
        // the key prefix selects the site subdomain
        String site = this.defaultSite;
        if (lowerCase.startsWith("asposeforcloud")) {
            site = "asposeforcloud";
        }
        else if (lowerCase.startsWith("groupdocsforcloud2")) {
            site = "groupdocsforcloud2";
        }
        else if (lowerCase.startsWith("conholdateforcloud")) {
            site = "conholdateforcloud";
        }
        else if (lowerCase.startsWith("conholdate")) {
            site = "conholdate";
        }
        final String path = template.replace("{siteSubdomain}", RestClient.nullToEmpty(site)).replace("{publicApiKey}", RestClient.nullToEmpty(publicKey)).replace("{privateApiKey}", RestClient.nullToEmpty(privateKey));
        // Placeholders left without a value, here status, pageNumber and pageSize, are removed by
        // the regex. This leaves those query parameters empty, e.g.
        // "?status=&pageNumber=&pageSize=&publicApiKey=...".
        final String requestPath = path.replaceAll("\\{\\w*\\}", "");
        final String response;
        if ((response = client.request(requestPath, method, headerParams, null)) != null && response.length() != 0) {
            try {
                final StringReader characterStream = new StringReader(response);
                final InputSource source = new InputSource(characterStream);
                final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // The parser refuses DOCTYPE declarations, external entities and external DTDs,
                // and turns on secure processing. setFeature throws when the parser does not
                // support a feature, and the catch below turns that into ApiException 1006.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                factory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
                final DocumentBuilder documentBuilder = factory.newDocumentBuilder();
                final Document parse = documentBuilder.parse(source);
                final Element documentElement = parse.getDocumentElement();
                final List<NamedRecord> list = new ArrayList<NamedRecord>();
                if (documentElement != null) {
                    final NodeList childNodes = documentElement.getChildNodes();
                    for (int i = 0; i < childNodes.getLength(); ++i) {
                        list.add(this.parseSubscription(childNodes.item(i)));
                    }
                }
                return list;
            }
            catch (Exception cause) {
                throw new ApiException(1006, new String[] { response }, "Error in converting response json value to java object : " + cause.getMessage(), cause);
            }
        }
        return null;
    }

    /**
     * Returns 1 when the shared instance exists and holds state 256, otherwise 0. The inner
     * expression yields 0 for an active instance and 1 otherwise, and the XOR with 1 flips it.
     * Example: a fresh instance with state 4096 gives 1 ^ 1 = 0.
     */
    static int getStatus() {
        return ((MeteringService.instance == null || MeteringService.instance.activationState != 256) ? 1 : 0) ^ 0x1;
    }

    /**
     * Asks the server for the current Quantity of the item titled "Processed Quantity" among the
     * first subscription's items. Returns 0.0 when no item has that title or the item list is null
     * or empty. Throws when no key was activated or no subscription comes back; the catch rethrows
     * the same exception unchanged.
     */
    final double getProcessedQuantity() throws Exception {
        double quantity = 0.0;
        if (this.publicKey == null || this.privateKey == null) {
            throw new Exception("You should set metered key firstly.");
        }
        try {
            final List<NamedRecord> subscriptions;
            if ((subscriptions = this.fetchSubscriptions(this.publicKey, this.privateKey)) == null || subscriptions.size() <= 0) {
                throw new Exception("There is no subscription.");
            }
            final List<NodeProperties> items;
            if ((items = this.fetchSubscriptionItems(subscriptions.get(0).getKey())) != null && items.size() > 0) {
                for (final NodeProperties nodeProperties : items) {
                    if (nodeProperties.getTitle().equals("Processed Quantity")) {
                        quantity = nodeProperties.getWeight();
                        break;
                    }
                }
            }
            return quantity;
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Uses the same lookup as getProcessedQuantity, but for the item titled "Credits". It returns
     * that item's Quantity as a double, or 0.0 when the item is absent.
     */
    final double getCredits() throws Exception {
        double credits = 0.0;
        if (this.publicKey == null || this.privateKey == null) {
            throw new Exception("You should set metered key firstly.");
        }
        try {
            final List<NamedRecord> subscriptions;
            if ((subscriptions = this.fetchSubscriptions(this.publicKey, this.privateKey)) == null || subscriptions.size() <= 0) {
                throw new Exception("There is no subscription.");
            }
            final List<NodeProperties> items;
            if ((items = this.fetchSubscriptionItems(subscriptions.get(0).getKey())) != null && items.size() > 0) {
                for (final NodeProperties nodeProperties : items) {
                    if (nodeProperties.getTitle().equals("Credits")) {
                        credits = nodeProperties.getWeight();
                        break;
                    }
                }
            }
            return credits;
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * GETs the item list of one subscription, e.g. id 42 gives "/subscriptions/42/items", and
     * parses it with parseSubscriptionItems. A null id leaves the placeholder, which the regex
     * then strips to "/subscriptions//items". Returns null on an empty reply and an empty list
     * when the document has no root.
     */
    private List<NodeProperties> fetchSubscriptionItems(final Long id) throws Exception {
        final RestClient client = RestClient.create(new ApiConfiguration(this.apiPublicKey, this.apiPrivateKey), this.baseUrl, false);
        final String template = "/subscriptions/{id}/items".replace("{format}", "xml").replaceAll("\\*", "");
        final String method = "GET";
        final HashMap<String, String> headerParams = new HashMap<String, String>();
        final HashMap<String, Object> formParams = new HashMap<String, Object>();
        String path;
        if (id != null) {
            path = template.replace("{id}", RestClient.longToString(id));
        }
        else {
            path = template;
        }
        final String response;
        if ((response = client.request(path.replaceAll("\\{\\w*\\}", ""), method, headerParams, null)) != null && response.length() != 0) {
            try {
                final StringReader characterStream = new StringReader(response);
                final InputSource source = new InputSource(characterStream);
                final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                factory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
                final DocumentBuilder documentBuilder = factory.newDocumentBuilder();
                final Document parse = documentBuilder.parse(source);
                final Element documentElement = parse.getDocumentElement();
                final List<NodeProperties> items;
                if (documentElement != null) {
                    items = parseSubscriptionItems(documentElement);
                }
                else {
                    items = new ArrayList<NodeProperties>();
                }
                return items;
            }
            catch (Exception cause) {
                throw new ApiException(1006, new String[] { response }, "Error in converting response json value to java object : " + cause.getMessage(), cause);
            }
        }
        return null;
    }

    /**
     * GETs one product by id and parses its pricing plans; updateUsage calls it with the plan's
     * ProductId. Returns null on an empty reply or a missing root element, and wraps parse errors
     * in ApiException 1006 like the other fetches.
     */
    private EntryGroup fetchProduct(final Long id) throws Exception {
        final RestClient client = RestClient.create(new ApiConfiguration(this.apiPublicKey, this.apiPrivateKey), this.baseUrl, false);
        final String template = "/products/{id}".replace("{format}", "xml").replaceAll("\\*", "");
        final String method = "GET";
        final HashMap<String, String> headerParams = new HashMap<String, String>();
        final HashMap<String, Object> formParams = new HashMap<String, Object>();
        String path;
        if (id != null) {
            path = template.replace("{id}", RestClient.longToString(id));
        }
        else {
            path = template;
        }
        final String response;
        if ((response = client.request(path.replaceAll("\\{\\w*\\}", ""), method, headerParams, null)) != null && response.length() != 0) {
            try {
                final StringReader characterStream = new StringReader(response);
                final InputSource source = new InputSource(characterStream);
                final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                factory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
                final DocumentBuilder documentBuilder = factory.newDocumentBuilder();
                final Document parse = documentBuilder.parse(source);
                final Element documentElement = parse.getDocumentElement();
                EntryGroup product = null;
                if (documentElement != null) {
                    product = this.parseProduct(documentElement);
                }
                return product;
            }
            catch (Exception cause) {
                throw new ApiException(1006, new String[] { response }, "Error in converting response json value to java object : " + cause.getMessage(), cause);
            }
        }
        return null;
    }

    /**
     * Sends pending usage for the activated key to the server. Does nothing without a key, or when
     * both pending amounts are zero. Three flags drive the bookkeeping after the try: notSent
     * passes the amounts back to LicenseState, failed advances the failure counters, and reached
     * clears the server-error timestamp. A run that does not fail also clears the failure
     * counters, even when no item matched and nothing was sent.
     */
    final void updateUsage() {
        if (this.publicKey == null || this.privateKey == null) {
            return;
        }
        final double quantity = LicenseState.getInstance().getPendingQuantity();
        final long credits = LicenseState.getInstance().getPendingCredits();
        if (quantity == 0.0 && credits == 0L) {
            return;
        }
        boolean notSent = true;
        boolean failed = false;
        boolean reached = false;
        try {
            final List<NamedRecord> subscriptions;
            // An inactive subscription replaces the shared instance with an unactivated one. The
            // early return skips all the bookkeeping below, including passing the pending amounts
            // back to LicenseState.
            if (!isActiveSubscription(subscriptions = this.fetchSubscriptions(this.publicKey, this.privateKey))) {
                MeteringService.instance = new MeteringService();
                return;
            }
            // These checks need a first subscription whose first pricing-plan holder has a target.
            // parseSubscription adds a holder for each plan child even when it has no
            // ProductPricingPlan, so the target can be null. If any check fails, nothing is sent
            // but reached is still set.
            if (subscriptions != null && subscriptions.size() > 0 && subscriptions.get(0).getEntries() != null && subscriptions.get(0).getEntries().size() > 0 && subscriptions.get(0).getEntries().get(0).getTarget() != null) {
                TrackEntry trackEntry = subscriptions.get(0).getEntries().get(0).getTarget();
                final EntryGroup product;
                // The subscription's copy of the plan is replaced by the product's plan with the
                // same Id (tag), found through the plan's ProductId (offset). That plan's item
                // list then supplies the item ids. If the product is missing or no tag matches,
                // the subscription's own plan is kept.
                if ((product = this.fetchProduct(Long.valueOf(trackEntry.getOffset()))) != null) {
                    final Iterator<TrackEntry> iterator = product.getEntries().iterator();
                    while (iterator.hasNext()) {
                        final TrackEntry candidate;
                        if ((candidate = iterator.next()).getTag().longValue() == trackEntry.getTag().longValue()) {
                            trackEntry = candidate;
                            break;
                        }
                    }
                }
                final ArrayList<LabeledValue> meteredItems = new ArrayList<LabeledValue>();
                // Items are kept only for amounts above zero; e.g. quantity 3.5 with credits 0
                // selects only the "Processed Quantity" items.
                for (final LabeledValue labeledValue : trackEntry.getItems()) {
                    if (quantity > 0.0 && labeledValue.getName().equals("Processed Quantity")) {
                        meteredItems.add(labeledValue);
                    }
                    else if (credits > 0L && labeledValue.getName().equals("Credits")) {
                        meteredItems.add(labeledValue);
                    }
                }
                // Each selected item becomes one update. Its node id is the product item's Id, its
                // weight the pending amount, its scene id the subscription Id, and its visible
                // flag true, which is written as IsQuantityAccumulated.
                if (meteredItems.size() > 0 && (quantity > 0.0 || credits > 0L)) {
                    final ArrayList<NodeProperties> updates = new ArrayList<NodeProperties>();
                    for (final LabeledValue labeledValue : meteredItems) {
                        if (labeledValue.getName().equals("Processed Quantity")) {
                            final NodeProperties update;
                            (update = new NodeProperties()).setNodeId(labeledValue.getValue());
                            update.setWeight(Double.valueOf(quantity));
                            update.setSceneId(subscriptions.get(0).getKey());
                            update.setVisible(Boolean.TRUE);
                            updates.add(update);
                        }
                        else if (labeledValue.getName().equals("Credits")) {
                            final NodeProperties update;
                            (update = new NodeProperties()).setNodeId(labeledValue.getValue());
                            update.setWeight(Double.valueOf(credits));
                            update.setSceneId(subscriptions.get(0).getKey());
                            update.setVisible(Boolean.TRUE);
                            updates.add(update);
                        }
                    }
                    // A failure of the PUT itself is caught here, so it marks failed but never
                    // gets the 500 grace period below. notSent stays true, so the amounts are
                    // passed back. notSent turns false as soon as request returns, whatever the
                    // reply.
                    try {
                        final Long key = subscriptions.get(0).getKey();
                        final RestClient client = RestClient.create(new ApiConfiguration(this.apiPublicKey, this.apiPrivateKey), this.baseUrl, false);
                        final String template = "/subscriptions/{id}/items".replace("{format}", "json").replaceAll("\\*", "");
                        final String method = "PUT";
                        final HashMap<String, String> headerParams = new HashMap<String, String>();
                        final HashMap<String, Object> formParams = new HashMap<String, Object>();
                        final String path = template.replace("{id}", RestClient.longToString(key));
                        client.request(path.replaceAll("\\{\\w*\\}", ""), method, headerParams, serializeSubscriptionItems(updates));
                        notSent = false;
                    }
                    catch (Exception ex) {
                        failed = true;
                    }
                }
            }
            reached = true;
        }
        catch (ApiException ex) {
            // a server error only counts as a failure after one day
            if (ex.getCode() == 500) {
                boolean expired = false;
                LicenseState.getInstance().serverErrorLock.lock();
                try {
                    // This shares serverErrorSince with setMeteredKey, so an error run that
                    // started there also counts here. Within the day the error is neither a
                    // failure nor cleared: the amounts go back to LicenseState and the failure
                    // counters are reset.
                    if (LicenseState.getInstance().serverErrorSince == -1L) {
                        LicenseState.getInstance().serverErrorSince = System.currentTimeMillis();
                    }
                    if (System.currentTimeMillis() - LicenseState.getInstance().serverErrorSince > 86400000L) {
                        expired = true;
                    }
                }
                finally {
                    LicenseState.getInstance().serverErrorLock.unlock();
                }
                if (expired) {
                    failed = true;
                }
            }
            else {
                failed = true;
            }
        }
        catch (Exception ex) {
            // Any other exception also counts as a failure.
            failed = true;
        }
        // The amounts read at the start are passed back to LicenseState whenever nothing was sent.
        if (notSent) {
            LicenseState.getInstance().updatePendingQuantity(quantity, false);
            LicenseState.getInstance().updatePendingCredits(credits, false);
        }
        if (failed) {
            LicenseState.getInstance().failureLock.lock();
            try {
                // failureSince marks the first failure since the last run that did not fail, and
                // both conditions must hold to drop the key. Example: eleven failures within one
                // hour keep the key, while an eleventh failure more than 24 hours after the first
                // drops it.
                if (LicenseState.getInstance().failureSince == -1L) {
                    LicenseState.getInstance().failureSince = System.currentTimeMillis();
                }
                LicenseState.getInstance().failureCount++;
                // drop the metered key after more than ten failures spread over a day
                if (System.currentTimeMillis() - LicenseState.getInstance().failureSince > 86400000L && LicenseState.getInstance().failureCount > 10) {
                    MeteringService.instance = new MeteringService();
                }
            }
            finally {
                LicenseState.getInstance().failureLock.unlock();
            }
        }
        else {
            // Any run that does not fail, including one where nothing matched, restarts the
            // failure window.
            LicenseState.getInstance().failureLock.lock();
            try {
                LicenseState.getInstance().failureSince = -1L;
                LicenseState.getInstance().failureCount = 0;
            }
            finally {
                LicenseState.getInstance().failureLock.unlock();
            }
        }
        if (reached) {
            LicenseState.getInstance().serverErrorLock.lock();
            try {
                LicenseState.getInstance().serverErrorSince = -1L;
            }
            finally {
                LicenseState.getInstance().serverErrorLock.unlock();
            }
        }
    }

    /**
     * Reads one subscription element. Id becomes the key, FilteredStatus becomes the name that
     * isActiveSubscription tests, and each child of SubscriptionPricingPlans adds a TargetHolder
     * whose target comes from its ProductPricingPlan. Other elements are skipped. A non-numeric Id
     * throws NumberFormatException, which the caller wraps in ApiException 1006.
     */
    private NamedRecord parseSubscription(final org.w3c.dom.Node node) {
        final NamedRecord record = new NamedRecord();
        final NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); ++i) {
            final org.w3c.dom.Node item = childNodes.item(i);
            if (item.getNodeName().equals("SubscriptionPricingPlans")) {
                final NodeList childNodes2 = item.getChildNodes();
                for (int j = 0; j < childNodes2.getLength(); ++j) {
                    final org.w3c.dom.Node item2 = childNodes2.item(j);
                    final TargetHolder holder = new TargetHolder();
                    record.getEntries().add(holder);
                    final NodeList childNodes3 = item2.getChildNodes();
                    for (int k = 0; k < childNodes3.getLength(); ++k) {
                        final org.w3c.dom.Node item3 = childNodes3.item(k);
                        if (item3.getNodeName().equals("Id")) {
                            final Long value = Long.parseLong(item3.getTextContent());
                        }
                        else {
                            if (!item3.getNodeName().equals("ProductPricingPlan")) {
                                continue;
                            }
                            holder.setTarget(parsePricingPlan(item3));
                        }
                    }
                }
            }
            else if (item.getNodeName().equals("Id")) {
                record.setKey(Long.parseLong(item.getTextContent()));
            }
            else {
                if (!item.getNodeName().equals("FilteredStatus")) {
                    continue;
                }
                record.setName(item.getTextContent());
            }
        }
        return record;
    }

    /**
     * Builds an EntryGroup holding one TrackEntry per child of PricingPlans; only those plans are
     * kept from the product element.
     */
    private EntryGroup parseProduct(final org.w3c.dom.Node node) {
        final EntryGroup group = new EntryGroup();
        final NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); ++i) {
            final org.w3c.dom.Node item = childNodes.item(i);
            if (item.getNodeName().equals("Id")) {
                final Long value = Long.parseLong(item.getTextContent());
            }
            else if (item.getNodeName().equals("Name")) {
                final String textContent = item.getTextContent();
            }
            else {
                if (!item.getNodeName().equals("PricingPlans")) {
                    continue;
                }
                final NodeList childNodes2 = item.getChildNodes();
                for (int j = 0; j < childNodes2.getLength(); ++j) {
                    group.getEntries().add(parsePricingPlan(childNodes2.item(j)));
                }
            }
        }
        return group;
    }

    /**
     * Maps a pricing-plan element to a TrackEntry. Id becomes the tag, and ProductId becomes the
     * offset that updateUsage uses to look up the product. Each child of ProductItemsList becomes
     * a LabeledValue, with its Id as value and its Name as name. updateUsage matches those names
     * against "Processed Quantity" and "Credits", and the values become the ProductItemId of each
     * update.
     */
    private static TrackEntry parsePricingPlan(final org.w3c.dom.Node node) {
        final TrackEntry plan = new TrackEntry();
        final NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); ++i) {
            final org.w3c.dom.Node item = childNodes.item(i);
            if (item.getNodeName().equals("Id")) {
                plan.setTag(Long.parseLong(item.getTextContent()));
            }
            else if (item.getNodeName().equals("Name")) {
                item.getTextContent();
            }
            else if (item.getNodeName().equals("ProductId")) {
                plan.setOffset(Long.parseLong(item.getTextContent()));
            }
            else {
                if (!item.getNodeName().equals("ProductItemsList")) {
                    continue;
                }
                final NodeList childNodes2 = item.getChildNodes();
                for (int j = 0; j < childNodes2.getLength(); ++j) {
                    final org.w3c.dom.Node item2 = childNodes2.item(j);
                    final LabeledValue labeledValue = new LabeledValue();
                    plan.getItems().add(labeledValue);
                    final NodeList childNodes3 = item2.getChildNodes();
                    for (int k = 0; k < childNodes3.getLength(); ++k) {
                        final org.w3c.dom.Node item3 = childNodes3.item(k);
                        if (item3.getNodeName().equals("Id")) {
                            labeledValue.setValue(Long.parseLong(item3.getTextContent()));
                        }
                        else {
                            if (!item3.getNodeName().equals("Name")) {
                                continue;
                            }
                            labeledValue.setName(item3.getTextContent());
                        }
                    }
                }
            }
        }
        return plan;
    }

    /**
     * Builds one NodeProperties per child of the root, filled from the elements named below.
     * Unknown elements are ignored, and a missing element leaves its setter uncalled.
     * serializeSubscriptionItems uses the same field mapping in reverse, so a change here needs
     * the matching change there.
     */
    private static List<NodeProperties> parseSubscriptionItems(final org.w3c.dom.Node node) {
        final List<NodeProperties> list = new ArrayList<NodeProperties>();
        final NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); ++i) {
            final org.w3c.dom.Node item = childNodes.item(i);
            final NodeProperties properties = new NodeProperties();
            list.add(properties);
            final NodeList childNodes2 = item.getChildNodes();
            for (int j = 0; j < childNodes2.getLength(); ++j) {
                final org.w3c.dom.Node item2 = childNodes2.item(j);
                if (item2.getNodeName().equals("SubscriptionId")) {
                    properties.setSceneId(Long.parseLong(item2.getTextContent()));
                }
                else if (item2.getNodeName().equals("ProductItemId")) {
                    properties.setNodeId(Long.parseLong(item2.getTextContent()));
                }
                else if (item2.getNodeName().equals("Quantity")) {
                    // Double.parseDouble expects a dot as the decimal separator, whatever the
                    // default locale is.
                    properties.setWeight(Double.parseDouble(item2.getTextContent()));
                }
                else if (item2.getNodeName().equals("UpdateDescription")) {
                    properties.setDescription(item2.getTextContent());
                }
                else if (item2.getNodeName().equals("Name")) {
                    properties.setTitle(item2.getTextContent());
                }
                else if (item2.getNodeName().equals("UnitName")) {
                    properties.setLabel(item2.getTextContent());
                }
                else {
                    if (!item2.getNodeName().equals("IsQuantityAccumulated")) {
                        continue;
                    }
                    properties.setVisible(Boolean.parseBoolean(item2.getTextContent()));
                }
            }
        }
        return list;
    }

    /**
     * Writes the updates as an ArrayOfSubscriptionItem document with one SubscriptionItem each, in
     * a fixed element order. Description, title and label are written only when non-null. Node id,
     * scene id and the visible flag are always written, and string concatenation turns an unset
     * one into the text null.
     */
    private static String serializeSubscriptionItems(final List<NodeProperties> list) {
        final StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<ArrayOfSubscriptionItem xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
        for (final NodeProperties nodeProperties : list) {
            sb.append("<SubscriptionItem>");
            if (nodeProperties.getDescription() != null) {
                sb.append("<UpdateDescription>" + nodeProperties.getDescription() + "</UpdateDescription>");
            }
            sb.append("<IsQuantityAccumulated>" + nodeProperties.getVisible() + "</IsQuantityAccumulated>");
            if (nodeProperties.getTitle() != null) {
                sb.append("<Name>" + nodeProperties.getTitle() + "</Name>");
            }
            sb.append("<ProductItemId>" + nodeProperties.getNodeId() + "</ProductItemId>");
            String quantity;
            if (nodeProperties.getWeight() == null) {
                quantity = "null";
            }
            else {
                // Locale.US keeps a dot as the separator and %f gives six decimals, e.g. weight
                // 3.5 becomes "3.500000"; a null weight is written as the text null.
                quantity = String.format(Locale.US, "%f", nodeProperties.getWeight());
            }
            sb.append("<Quantity>" + quantity + "</Quantity>");
            sb.append("<SubscriptionId>" + nodeProperties.getSceneId() + "</SubscriptionId>");
            if (nodeProperties.getLabel() != null) {
                sb.append("<UnitName>" + nodeProperties.getLabel() + "</UnitName>");
            }
            sb.append("<ChangesHistory />");
            sb.append("</SubscriptionItem>");
        }
        sb.append("</ArrayOfSubscriptionItem>");
        return sb.toString();
    }

    // 256 marks an activated metered key
    private int activationState = 4096;
    /**
     * Customer keys, set only when activation succeeds. While they are null, getProcessedQuantity
     * and getCredits throw and updateUsage returns at once.
     */
    private String publicKey;
    private String privateKey;
    /**
     * Credentials for the REST client itself, separate from the customer keys sent in the query
     * string.
     */
    private String apiPublicKey = "YOUR_PUBLIC_API_KEY";
    private String apiPrivateKey = "YOUR_PRIVATE_API_KEY";
    /**
     * Default base URL; the constructor replaces it with the system property value, falling back
     * to the same default.
     */
    private String baseUrl = "https://purchase-api.example/v1.2";
    /**
     * Site subdomain for keys that match none of the known prefixes in fetchSubscriptions.
     */
    private String defaultSite = "Aspose";
}
