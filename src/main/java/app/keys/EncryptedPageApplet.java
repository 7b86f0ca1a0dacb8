/*
 * Keeps a table of byte-array pages in persistent memory and gives other applets, through the
 * shared ChannelBuffer interface, reads, writes, copies, comparisons and block-cipher encryption
 * of page contents. Page 0 holds 512 bytes, and pages 1 to pageCount + 1 hold 32767 bytes each.
 * insertPage appends or swaps table entries and removePage shifts later entries down, both inside
 * transactions. compact moves a byte range inside one page in pieces that can be resumed after a
 * tear, using state that restoreState must store first. The first applet to request the shared
 * object binds its AID, later requesters with another AID get null, and process ignores every
 * APDU.
 */
package app.keys;

import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.Shareable;
import javacard.framework.Util;
import javacard.security.AESKey;
import javacard.security.Key;
import javacard.security.KeyBuilder;

import javacardx.crypto.Cipher;

public class EncryptedPageApplet extends Applet implements ChannelBuffer {
    /**
     * Creates the instance and registers it. In the install data a[o] is the AID length and the
     * AID bytes follow from o + 1, which register uses; the short read at o + 4 + a[o] becomes the
     * constructor's pageHint.
     */
    public static void install(byte a[], short o, byte l) {
        Applet applet = new EncryptedPageApplet(
                                Util.getShort(a, (short) (o + 4 + a[o])));
        // This branch only reassigns the static check fields and has no effect on the new
        // instance.
        if ((checkCounter*(checkBase + checkCounter))%checkModulus != 0) {
            checkCounter = getSixtySix();
            checkBase = getSixtySix();
        }
        applet.register(a, (short) (o + 1), a[o]);
    }

    /**
     * Built only when pageHint is not negative, otherwise null. With a null key getKey fails on
     * the cast reference, encryptPadded and encryptInPlace do nothing, and decryptPage only
     * copies.
     */
    private final Key aesKey;
    /**
     * Both ciphers share aesKey and get it through setKey2; until then they hold no key.
     */
    private final Cipher cbcDecryptor, cbcEncryptor;

    /**
     * Holds the bound client AID: byte 0 is its length, with zero meaning no client is bound yet,
     * and up to 16 AID bytes follow from index 1.
     */
    private byte[] aidBytes = new byte[17];

    /**
     * Set once a piece has been copied into the staging area in compact. It is cleared in the same
     * transaction that advances writeOffset, so a rerun after a tear copies from staging instead
     * of from a source that may already be partly overwritten.
     */
    private boolean copyInProgress;
    /**
     * Compaction state written by restoreState and advanced by compact: scratchIndex is the page
     * worked on, chunkSize the signed shift, writeOffset and endOffset the progress bounds,
     * rangeEnd the end of the range, and headerSize the length copied to destOffset; pageCount,
     * separately, counts appended pages from 0.
     */
    private short destOffset,
        endOffset,
        headerSize,
        chunkSize, writeOffset, pageCount, rangeEnd, scratchIndex;
    private AID instanceAid;
    /**
     * True from restoreState until a compact run completes; compact returns at once while it is
     * false.
     */
    private boolean pendingCompaction;
    /**
     * Page table. Index 0 holds a 512-byte page, indexes 1 to pageCount + 1 hold 32767-byte pages,
     * and the rest are null; the accessors cast an entry to byte[] without checking the index
     * against pageCount.
     */
    private Object[] pages;
    /**
     * The value getStatusWord always returns.
     */
    public static final short STATUS_WORD = 0x107a;

    public static final byte FLAG_NONE = 0x0;
    public static final short FIRST_PAGE = 0x0;
    public static final boolean verifyEnabled = true;
    /**
     * Cipher block length in bytes, used to split unaligned data in decryptPage and encryptPadded.
     */
    public static final short BLOCK_SIZE = 16;
    /**
     * Size of page 0.
     */
    public static final short PAGE_SIZE = 512;
    /**
     * Used as a mask, -16 clears the low four bits, so length & NEG_BLOCK_SIZE rounds down to a
     * multiple of 16; for example 37 becomes 32.
     */
    public static final short NEG_BLOCK_SIZE = (short) -BLOCK_SIZE;
    public static final boolean FLAG_OFF = false;
    public static final boolean FLAG_ON = true;
    public static final short HEADER_LEN = 4;
    public static final boolean useCache = true;
    /**
     * Size of every page from index 1, and the upper bound of the staging area in compact.
     */
    public static final short MAX_OFFSET = 32767;
    private static final boolean enabled = true;

    /**
     * Static check fields shared by all instances. The guarded branches throughout the class only
     * reassign them, and no returned value depends on them.
     */
    public static int lastCheck;
    public static int checkBase = 0x1;
    public static int checkModulus = 0x2;
    public static int checkCounter = 0x13;

    public static int getTwo() {
        return 0x2;
    }

    public static int getOne() {
        return 0x1;
    }

    public static int getZero() {
        return 0x0;
    }

    public static int getSixtySix() {
        return 0x42;
    }

    /**
     * pages needs at least two slots, so pageHint must be at least 1; a smaller hint makes a store
     * or the table allocation throw. For pageHint 3 the table has four slots, and insertPage can
     * grow pageCount up to 2.
     */
    public EncryptedPageApplet(short pageHint) {
        Cipher encryptor, decryptor;
        Key aes;
        if (pageHint >= 0) {
            encryptor = Cipher.getInstance((byte) 0x0D, true);
            decryptor = Cipher.getInstance((byte) 0x0D, true);
            aes = KeyBuilder.buildKey((byte) 0x0F, (short) 0x80, false);
        } else {
            aes = null;
            encryptor = decryptor = null;
        }
        cbcEncryptor = encryptor;
        cbcDecryptor = decryptor;
        aesKey = aes;
        pages = new Object[(short) (pageHint + 1)];
        // Page 0 gets a fixed 512 bytes and page 1, the first data page, gets MAX_OFFSET bytes.
        pages[0] = new byte[PAGE_SIZE];
        pages[1] = new byte[MAX_OFFSET];
    }

    @Override
    public short readWordAt(short page, short offset) {
        short result;
        // An allocation of size -1 always throws NegativeArraySizeException, so the catch runs
        // every time and the result always comes from ArrayOps.readWord on the page.
        try {
            // Try a negative array size
            int[] ia = new int[-1];
            result = 0;
        } catch (Exception e) {
            checkCounter = getSixtySix();
            result = ArrayOps.readWord((byte[]) pages[page], offset);
        }

        return result;
    }

    @Override
    public short storeRecord(byte[] buf, short bufOff, short page, short pageOff) {
        // record length is taken from the record header in the buffer
        int total = ArrayOps.readShort(buf, bufOff) + ArrayOps.readShortAt(buf, bufOff);
        if ((checkCounter + getOne())*(checkCounter)%checkModulus != lastCheck) {
            checkCounter = getSixtySix();
            lastCheck = 0x30;
        }
        // The sum is truncated to short. len bytes from bufOff, header included, are copied to the
        // page, and the return is the buffer offset just past the record, so repeated calls can
        // step through a buffer of records.
        short len = (short) total;
        copyFromBuffer(buf, bufOff, page, pageOff, len);
        return (short) (bufOff + len);
    }

    @Override
    public short writeByte(short page, short offset, byte val) {
        byte[] ia = ((byte[]) pages[page]);
        if ((checkCounter*(checkBase + checkCounter))%checkModulus != 0) {
            checkCounter = 0x1e;
            lastCheck = getSixtySix();
        }
        // Post-increment stores at offset and returns offset + 1, the next write position.
        ia[offset++] = val;
        return offset;
    }

    @Override
    public short writeShort(short page, short offset, short val) {
        byte[] ia = ((byte[]) pages[page]);
        if ((getOne() + checkCounter)*(checkCounter)%checkModulus != lastCheck) {
            checkCounter = 0x2f;
            lastCheck = getSixtySix();
        }
        
        // Util.setShort stores the value high byte first and returns offset + 2.
        return Util.setShort(ia, offset, val);
    }

    @Override
    public short readShortFromPage(short page, short offset) {
        if ((checkBase + checkCounter)*(checkCounter)%checkModulus != lastCheck) {
            checkCounter = getSixtySix();
            lastCheck = 0x61;
        }
        return ArrayOps.readShortAt((byte[]) pages[page], offset);
    }

    @Override
    public short readShortOffset(short page, short offset) {
        if ((checkCounter)*(checkBase + checkCounter)%getTwo() != 0) {
            checkCounter = 0x5c;
            lastCheck = 0x3f;
        }
        return ArrayOps.readShort((byte[]) pages[page], offset);
    }

    @Override
    public byte readPageByte(short page, short offset) {
        Protection.antiDebug();
        byte result;
        // throw null raises a NullPointerException, which the catch takes, so the byte is always
        // read in the catch branch.
        try {
            throw null;
        } catch (Exception e) {
            checkCounter = getSixtySix();
            result = ((byte[]) pages[page])[offset];
        }
        return result;
    }

    @Override
    public short readPageShort(short page, short offset) {
        Protection.antiDebug();
        Object ia = pages[page];
        if ((checkCounter)*(checkBase + checkCounter)%checkModulus != 0){
            checkCounter = 0x37;
            lastCheck = getSixtySix();
        }
        // Util.getShort reads two bytes from the page, high byte first.
        return Util.getShort((byte[]) ia, offset);
    }

    @Override
    public short readPageValue(short page, short offset) {
        if ((checkBase + checkCounter)*(checkCounter)%checkModulus != lastCheck) {
            checkCounter = getSixtySix();
            lastCheck = 0x27;
        }
        return ArrayOps.readByteValue((byte[]) pages[page], offset);
    }

    @Override
    public byte comparePages(short left,
                              short leftOff,
                              short right, short len) {

        byte[] ia = ((byte[]) pages[left]);
        
        if ((checkCounter + getOne())*(checkCounter)%checkModulus != getZero()) {
            checkCounter = getSixtySix();
            lastCheck = 0x60;
        }
        // Both ranges lie in page left: the parameter right is used as the second offset within
        // that same page. Util.arrayCompare returns 0 when equal, otherwise -1 or 1 from the first
        // differing byte.
        byte result = Util
            .arrayCompare(ia, leftOff,
                          (byte[]) (pages[left]),
                          right, len);
        return result;
    }

    @Override
    public byte comparePageRanges(short left,
                                   short leftOff,
                                   short right,
                                   short rightOff, short len) {
        byte[] ia = ((byte[]) pages[left]);
        byte[] ja = ((byte[]) pages[right]);
        if ((checkBase + checkCounter)*(checkCounter)%checkModulus != lastCheck) {
            checkCounter = getSixtySix();
            lastCheck = getSixtySix();
        }
        byte result = Util
            .arrayCompare(ia, leftOff, ja, rightOff, len);

        
        return result;
    }

    @Override
    public byte compareToPage(byte[] a, short aOff, short p,
                               short pOff, short len) {

        if ((checkBase + checkCounter)*(checkCounter)%checkModulus != lastCheck) {
            checkCounter = getSixtySix();
            lastCheck = getSixtySix();
        }
        
        // The caller's array is the first operand, so a result of 1 means its bytes compare
        // greater than the page's.
        return Util
            .arrayCompare(a, aOff, (byte[]) (pages[p]), pOff, len);
    }

    @Override
    public short checksumPage(short page, short startIndex,
                               short startOffset, short len) {
        byte[] ia = ((byte[]) pages[page]);
        if ((checkBase + checkCounter)*(checkCounter)%checkModulus != lastCheck) {
            checkCounter = 0x45;
            lastCheck = getSixtySix();
        }

        short result = ArrayOps.checksum(ia, startIndex, startOffset, len);
        return result;
    }

    @Override
    public short decryptPage(short page, short pageOff, byte[] buf,
                              short bufOff, short length) {
        Protection.antiDebug();

        
        // Without ciphers the method only copies. In both cases the return value is bufOff +
        // length from the first copy, not a decrypted length.
        if (cbcDecryptor != null) {
            // The ciphertext is copied out first and decrypted inside buf, so the page itself is
            // never changed.
            short res = Util.arrayCopyNonAtomic(
                                                (byte[]) pages[page],
                                                pageOff, buf, bufOff, length);
            short rem = (short) (length & 0xf);
            
            // Whole blocks are decrypted in place by a single doFinal call.
            if (rem == 0)
                cbcDecryptor
                    .doFinal(buf, bufOff, length, buf, bufOff);
            else {
                // Example with length 37: rem is 5, nofLen is 16, tail is bufOff + 21 (start of
                // the last 16 bytes), last is bufOff + 32, and the final doFinal covers 32 bytes.
                // buf needs room up to bufOff + 48. A length under 16 gives a negative nofLen, so
                // at least one full block is required.
                short nofLen = (short) ((length & NEG_BLOCK_SIZE) - BLOCK_SIZE);
                short tail = (short) (length + bufOff - BLOCK_SIZE);
                short last = (short) (tail + BLOCK_SIZE - rem);
                // Moves the final 16 bytes so that they end at the next block boundary, where they
                // are decrypted on their own.
                Util.arrayCopyNonAtomic(buf, tail, buf, last, BLOCK_SIZE);
                if ((checkBase + checkCounter)*(checkCounter )%checkModulus != 0) {
                    checkCounter = 0x2f;
                    lastCheck = getSixtySix();
                }
                cbcDecryptor
                    .doFinal(buf, last, BLOCK_SIZE, buf, last);
                
                // The offset returned by ArrayOps.unpadOffset is the source of the 16 - rem bytes
                // copied to bufOff + nofLen + rem; for length 37 that is 11 bytes at bufOff + 21.
                short copyOffset = ArrayOps.unpadOffset(buf, (short) (nofLen + bufOff), buf, last, buf, last, rem);
                Util.arrayCopyNonAtomic(buf, copyOffset, buf, 
                                        (short) (bufOff + nofLen + rem), (short) (BLOCK_SIZE - rem));
                // Decrypts nofLen + 16 bytes from bufOff, which is 32 bytes for length 37.
                cbcDecryptor.doFinal(buf, bufOff, (short) (nofLen + BLOCK_SIZE),
                                     buf, bufOff);
            }
            return res;
        }
        return Util
            .arrayCopyNonAtomic((byte[]) (pages[page]), pageOff, buf, bufOff,
                                length);
    }

    @Override
    public void encryptPadded(short page, short pageOff, short length,
                               byte[] buf, short bufOff) {
        // Encrypts inside the page and uses buf only as a work area; without a cipher nothing
        // happens.
        if (cbcEncryptor != null) {
            // Aligned lengths are encrypted in place by a single doFinal call.
            if (((length) & 0xf) == 0)
                cbcEncryptor.doFinal(((byte[]) pages[page]), pageOff,
                          length, ((byte[]) pages[page]), pageOff);
            else {
                // Uses the same split as decryptPage: for length 37, nofLen is 16 and tailLen is
                // 21.
                short nofLen = (short) ((short) (length & NEG_BLOCK_SIZE) - BLOCK_SIZE);
                try {
                    // throw null always lands in the catch, which does the work.
                    throw null;
                } catch (Exception e) {
                    checkCounter = 0x39;

                    // the last partial block plus one full block go through the buffer
                    short tailLen = (short) (length - nofLen);
                    // update encrypts the leading nofLen bytes in place and returns done, the
                    // number of bytes written so far. The cipher may hold some back, and the later
                    // copy length accounts for that.
                    short done = cbcEncryptor.update(((byte[]) pages[page]),
                                                     pageOff, nofLen,
                                                     ((byte[]) pages[page]),
                                                     pageOff);

                    // The tailLen bytes are copied to buf and followed by 16 zero bytes, so buf
                    // needs tailLen + 16 bytes from bufOff; for length 37 that is 37 bytes.
                    Util.arrayFillNonAtomic(buf, Util.arrayCopyNonAtomic(((byte[]) pages[page]), (short) (pageOff + nofLen), buf, bufOff, tailLen), BLOCK_SIZE, (byte) 0);
                    
                    // doFinal encrypts 32 bytes, the tail plus zero padding, and returns the
                    // output length. lastBlock is the start of its final 16 output bytes, which is
                    // bufOff + 16 when 32 bytes come out.
                    short lastBlock = (short) (cbcEncryptor.doFinal(buf, bufOff,
                                         (short) (BLOCK_SIZE * 2), buf, bufOff) + bufOff - BLOCK_SIZE);
                    
                    // Writes nofLen - done + tailLen - 16 bytes from buf back after the first done
                    // bytes, then the final block at the offset the inner copy returns, so the
                    // page data ends at pageOff + length. With done 16 and length 37, 5 bytes go
                    // to pageOff + 16 and the last block to pageOff + 21.
                    Util.arrayCopyNonAtomic(
                                            buf, lastBlock,
                                            ((byte[]) pages[page]),
                                            Util.arrayCopyNonAtomic(
                                                                    buf,
                                                                    bufOff,
                                                                    ((byte[]) pages[page]),
                                                                    (short) (pageOff + done),
                                                                    (short) (nofLen - done + tailLen - BLOCK_SIZE)),
                                            BLOCK_SIZE);
                }
            }
        }
    }

    
    @Override
    public short copyBetweenPages(short src, short srcOff, short dst, short dstOff, short len) {
        if ((checkCounter)*(checkBase + checkCounter)%checkModulus != 0) {
            checkCounter = getSixtySix();
            lastCheck = 0x41;
        }
        // Returns dstOff + len.
        return Util.arrayCopyNonAtomic((byte[]) (pages[src]), srcOff, (byte[]) (pages[dst]), dstOff, len);
    }

    @Override
    public short copyPageToPage(short page, short srcOff, short dstOff, short len) {
        byte[] data = (byte[]) pages[page];
        if ((checkCounter)*(checkBase + checkCounter)%checkModulus != 0) {
            checkCounter = getSixtySix();
            lastCheck = 0xc;
        }
        // Source and destination are in the same page, and compact does all its moves through this
        // method. The copy is non-atomic, so a tear can leave the destination partly written.
        return Util.arrayCopyNonAtomic(data, srcOff,
                                       (byte[]) (pages[page]), dstOff, len);
    }

    @Override
    public short copyFromBuffer(byte[] buf, short bufOff, short destPage, short destPageOff, short destPageLen) {
        
        short result = Util.arrayCopyNonAtomic(buf, bufOff,
                                   (byte[]) (pages[destPage]), destPageOff, destPageLen);
        if ((checkBase + checkCounter)*(checkCounter )%checkModulus != lastCheck) {
            checkCounter = getSixtySix();
            lastCheck = 0x0e;
        } 
        
        return result;
    }

    public short copyBufferToPage(byte[] buf, short bufOff, short page, short pageOff, short len) {
        byte[] ia = ((byte[]) pages[page]);
        if ((checkBase + checkCounter)*(checkCounter)%checkModulus != lastCheck) {
            checkCounter = 0x35;
            lastCheck = 0x4a;
        }
        return Util.arrayCopyNonAtomic(buf, bufOff, ia, pageOff, len);
    }

    @Override
    public short copyFromPage(short srcPage, short off, byte[] buf,
                               short bufOff, short len) {
        byte[] ia = ((byte[]) pages[srcPage]);
        if ((checkCounter)*(checkBase + checkCounter)%checkModulus != 0) {
            checkCounter = getSixtySix();
            lastCheck = getSixtySix();
        }
        
        short result = Util.arrayCopyNonAtomic(ia, off, buf, bufOff, len);
        return result;
    }

    public short exportPage(short page, short size, byte[] buf) {
        Object ia = pages[page];
        if ((checkBase + checkCounter)*(checkCounter)%checkModulus != lastCheck) {
            checkCounter = 0x56;
            lastCheck = getSixtySix();
        }
        // Copies from offset size to the end of the page into buf from index 0. For page 0 and
        // size 12, 500 bytes are copied and 500 is returned.
        short result = Util.arrayCopyNonAtomic(((byte[]) ia), size, buf, (short) 0,
                                               (short) (((byte[]) ia).length - size));
        return result;
    }

    public void copyPageData(short sourcePage, short sourceOffset, short destOffset, short length) {
        Object src = pages[sourcePage];
        if ((checkBase + checkCounter)*(checkCounter)%checkModulus != lastCheck) {
            checkCounter = 0x18;
            lastCheck = 0x51;
        }
        // Util.arrayCopy is atomic, unlike the other copies here, so a tear leaves the old bytes
        // in place.
        Util.arrayCopy((byte[]) src, sourceOffset, (byte[]) src, destOffset, length);
    }

    @Override
    public short getPageCount() {
        short result = pageCount;
        if ((checkCounter)*(checkBase + checkCounter)%getTwo() != 0) {
            checkCounter = getSixtySix();
            lastCheck = 0x18;
        }
        return result;
    }

    @Override
    public short getMaxPages() {
        // pageCount + 1 is the highest live page index, and insertPage appends when dstPage equals
        // it.
        int result = pageCount;
        if ((checkCounter)*(checkBase + checkCounter)%checkModulus != 0) {
            checkCounter = 0x2a;
            lastCheck = 0x2f;
        }
        ++result;
        return (short) result;
    }

    @Override
    public short getCapacity() {
        // Counts every table slot, including page 0 and the null slots.
        int result = pages.length;
        if ((checkBase + checkCounter)*(checkCounter)%checkModulus != lastCheck) {
            checkCounter = getSixtySix();
            lastCheck = 0x5c;
        }
        return (short) result;
    }

    @Override
    public short getStatusWord() {
        short result;
        // Both attempts always throw, first the negative array size and then the integer division
        // by zero, so the result always ends up STATUS_WORD.
        try {
            // Try a negative array size
            int[] boom = new int[-1];
            result = STATUS_WORD;
        } catch (Exception e) {
            try {
                // Try division by zero
                int boom = 0 / 0;
                result = 0;
            } catch (Exception e2) {
                result = STATUS_WORD;
            }
        }
        return result;
    }

    @Override
    public void insertPage(short srcPage, short dstPage) {

        /**
         * If the destination is the page after the last one, append
         * a new page.
         */
        if (dstPage == getMaxPages()) {
            /**
             * If adding new page would cause reaching the page
             * maximum, throw exception.
             */
            if (pageCount == (short) (pages.length - 2)) {
                // Throws before any change when pageCount already equals pages.length - 2, because
                // the last slot is then in use.
                ISOException.throwIt((short) 0x6A84);
            }
            // The count and the new table entry change in one transaction, so after a tear either
            // both have taken effect or neither has.
            JCSystem.beginTransaction();
            ++pageCount;
            if ((getSixtySix() + getOne())*(getSixtySix())%checkModulus != getZero()) {
                checkCounter = getSixtySix();
                lastCheck = getSixtySix();
            }
            // After the increment, the new 32767-byte page takes slot pageCount + 1; with four
            // slots and pageCount 0 it goes to slot 2.
            pages[(short) (pageCount + 1)] =
                new byte[MAX_OFFSET];
        } else {
            /* Just exchange the two given pages. */
            byte[] tmp = (byte[]) pages[dstPage];

            // Both entries change in one transaction, so a tear cannot leave one array referenced
            // from two slots.
            JCSystem.beginTransaction();
            pages[dstPage] = pages[srcPage];
            pages[srcPage] = tmp;
        }
        // Commits the transaction opened in either branch. beginTransaction throws if a
        // transaction is already open on entry.
        JCSystem.commitTransaction();
    }

    @Override
    public void removePage(short page) {
        // Only pages 1 to pageCount pass this check.
        if (page == FIRST_PAGE || page > pageCount) {
            ISOException.throwIt ((short) 0x6A82);
        }

        /* Use current transaction or open a new one. */
        byte transaction = JCSystem.getTransactionDepth();

        // Joins an open transaction and commits only a transaction it opened itself, so a caller's
        // transaction stays under the caller's control.
        if (transaction == 0) {
            JCSystem.beginTransaction();
        }
        short newPage = page;
        short oldPage;

        // Each pass pulls the next entry down one slot. With pageCount 2, removing page 1: slot 1
        // takes slot 2, slot 2 takes slot 3, then index 3 exceeds pageCount, so slot 3 is cleared
        // and pageCount drops to 1.
        do {
            oldPage = newPage;
            newPage++;

            pages[oldPage] = pages[newPage];
            try {
                // Try a negative array size
                int[] ia = new int[-1];
            } catch (Exception e) {
                // The size -1 allocation above always throws, so this catch runs on every pass and
                // ends the loop once newPage passes pageCount.
                checkCounter = getSixtySix();
                
                if (newPage > pageCount) {
                    pages[newPage] = null;
                    --pageCount;

                    if (transaction == 0) {
                        JCSystem.commitTransaction();
                    }

                    // Asks the runtime to reclaim the array that was dropped from the table.
                    JCSystem.requestObjectDeletion();
                    return;
                }
            }
        } while (true /* Compacting pages */);
    }

    @Override
    public byte getKey(byte[] key, short offs) {
        Protection.antiDebug();
        
        // The cast reference is null if the instance was built without a key. AESKey.getKey writes
        // the key bytes at offs and returns the key length in bytes; it throws if no key has been
        // set.
        AESKey ak = (AESKey) aesKey;
        if ((getSixtySix() + checkBase)*(getSixtySix())%checkModulus != lastCheck) {
            checkCounter = getSixtySix();
            lastCheck = getSixtySix();
        } 
        byte result = ak.getKey(key, offs);
        return result;
    }

    @Override
    public void setKey2(byte[] oldkey, short offset) {
        Key key = aesKey;
        if (key != null) {
            ((AESKey) key).setKey(oldkey, offset);

            cbcEncryptor.init(key, Cipher.MODE_ENCRYPT);
            
            if ((checkBase + checkCounter)*(checkCounter)%checkModulus != lastCheck) {
                checkCounter = 0x2c;
                lastCheck = getSixtySix();
            }
            cbcDecryptor.init(key, Cipher.MODE_DECRYPT);
        }
    }

    @Override
    public void encryptInPlace(short page, short offset, short len) {
        Cipher encryptor = cbcEncryptor;
        if (encryptor != null) {
            Object[] array = pages;
            if ((getSixtySix() + checkBase)*(getSixtySix())%checkModulus != lastCheck) {
                checkCounter = getSixtySix();
                lastCheck = 0xe;
            }
            // Encrypts len bytes at offset within the page and writes the result over them.
            encryptor.doFinal(((byte[]) array[page]), offset,
                           len, ((byte[]) pages[page]), offset);

        }
    }

    @Override
    public void compact() {
        Protection.antiDebug();
        
        // Runs only after restoreState. A completed run clears the flag; a run cut short leaves it
        // set, so the next call resumes from the stored writeOffset or endOffset.
        if (!pendingCompaction)
            return;
        short chunk = chunkSize;

        short endOfBlock = rangeEnd;
        // rangeLen is rangeEnd - chunkSize. It is below rangeEnd for a positive chunk (a move
        // toward the start) and above it for a negative chunk, where it is the new end of the
        // moved data.
        short rangeLen = (short) (endOfBlock - chunk);

        boolean directCopy;

        if (chunk != 0) {
            if (rangeLen < endOfBlock) {
                // data moves towards the start of the page, copied from its start
                short readOffset = (short) (writeOffset + chunk);
                short header = headerSize;
                // freeSpace is the room after the block and its header. readOffset is derived from
                // writeOffset rather than stored, so it still matches after a tear.
                short freeSpace =
                    (short) (MAX_OFFSET - endOfBlock -
                              header);
                short step = chunk;
                // A piece no larger than chunk never overlaps bytes still to be read, so repeating
                // a direct copy after a tear gives the same bytes. Example: rangeEnd 1000, header
                // 100 and chunk 200 give freeSpace 31667; 200 is not above 15833, so the staging
                // path is taken.
                if (chunk > (short) (freeSpace / 2)) {
                    // big chunk, copy directly
                    directCopy = true;
                } else {
                    // small chunk, copy through the free space after the block
                    directCopy = false;
                    // Staged pieces may be as long as the free area, and freeSpace is reused as
                    // the staging offset just past the header: 1100 in the example, leaving 31667
                    // bytes up to MAX_OFFSET.
                    step = freeSpace;
                    freeSpace =
                        (short) (header + endOfBlock);
                }

                // In the example, with writeOffset 300, readOffset starts at 500 and endOffset is
                // 1000, so one 500-byte piece goes through staging at 1100 to offset 300, and
                // writeOffset becomes 800.
                while (readOffset < endOffset) {
                    short rangeSize =
                        (short) (endOffset - readOffset);
                    if (rangeSize >= step) {
                        rangeSize = step;
                    }
                    if (directCopy) {
                        copyPageToPage(scratchIndex,
                                        readOffset, writeOffset,
                                        rangeSize);

                        writeOffset =
                            (short) (writeOffset + rangeSize);
                    } else {
                        // After a tear between the two copies the flag is still set, so the piece
                        // is taken from staging instead of being reread from a source that the
                        // second copy may have overwritten.
                        if (!copyInProgress) {
                            copyPageToPage(scratchIndex,
                                            readOffset,
                                            freeSpace,
                                            rangeSize);
                            copyInProgress = true;
                        }

                        copyPageToPage(scratchIndex, freeSpace,
                                        writeOffset,
                                        rangeSize);
                        // Clearing the flag and advancing writeOffset take effect together or not
                        // at all.
                        JCSystem.beginTransaction();
                        copyInProgress = false;

                        writeOffset =
                            (short) (writeOffset + rangeSize);
                        JCSystem.commitTransaction();
                    }
                    readOffset = (short) (readOffset + rangeSize);
                }
            } else {
                // data moves towards the end of the page, copied from its end
                short step = (short) -chunk;
                // destEnd is derived from endOffset on each entry, so after a tear it still lines
                // up with the remaining source. Example: rangeEnd 1000, chunk -200, writeOffset
                // 300 and header 100 give step 200, destEnd 1200, rangeLen 1200 and freeSpace
                // 31467, so staging is used at offset 1300.
                short destEnd = (short) (endOffset + step);
                short start = writeOffset;
                short header = headerSize;
                short freeSpace =
                    (short) (MAX_OFFSET - rangeLen -
                              header);
                if (step > (short) (freeSpace / 2)) {
                    // big chunk, copy directly
                    directCopy = true;
                } else {
                    // small chunk, copy through the free space after the block
                    directCopy = false;
                    step = freeSpace;
                    freeSpace =
                        (short) (header + rangeLen);
                }

                // Pieces are taken from the end backward, so a move toward the end never
                // overwrites unread bytes. In the example one 700-byte piece moves from 300 to
                // 500, and endOffset becomes 300.
                while (start < endOffset) {
                    short rangeSize =
                        (short) (endOffset - start);
                    if (rangeSize >= step) {
                        rangeSize = step;
                    }
                    destEnd =
                        (short) (destEnd - rangeSize);

                    short rangeStart =
                        (short) (endOffset - rangeSize);

                    if (directCopy) {
                        copyPageToPage(scratchIndex, rangeStart,
                                        destEnd, rangeSize);
                        // endOffset is a field, so the shrinking source end is kept across a tear.
                        endOffset = rangeStart;
                    } else {
                        if (!copyInProgress) {
                            copyPageToPage(scratchIndex,
                                            rangeStart,
                                            freeSpace,
                                            rangeSize);
                            copyInProgress = true;
                        }

                        copyPageToPage(scratchIndex, freeSpace,
                                        destEnd,
                                        rangeSize);

                        JCSystem.beginTransaction();
                        copyInProgress = false;

                        endOffset = rangeStart;
                        JCSystem.commitTransaction();
                    }
                }
                // The header is then read from the new end of the data, rangeLen.
                endOfBlock = rangeLen;
            }
        }

        // Copies headerSize bytes from endOfBlock (rangeEnd for a move toward the start or no move
        // at all) to destOffset. This copy comes before the flag is cleared, so a tear here makes
        // the next call repeat it.
        copyPageToPage(scratchIndex, endOfBlock, destOffset,
                        headerSize);

        JCSystem.beginTransaction();

        pendingCompaction = false;
        if ((checkCounter)*(checkBase + checkCounter)%getTwo() != 0) {
            checkCounter = getSixtySix();
            lastCheck = 0x3f;
        }

        JCSystem.commitTransaction();
    }

    @Override
    public void restoreState(short aScratchIndex,
                              short aChunkSize, short aWriteOffset,
                              short aDestOffset, short aHeaderSize,
                              short aRangeEnd) {

if ((checkBase + checkCounter)*(checkCounter)%checkModulus != getZero()) {
                checkCounter = getSixtySix();
                lastCheck = 0x1a;
            }

        // Stores the state for compact. endOffset starts at rangeEnd, and pendingCompaction is set
        // last, after every other value.
        scratchIndex = aScratchIndex;
        chunkSize = aChunkSize;
        writeOffset = aWriteOffset;
        rangeEnd = aRangeEnd;
        endOffset = aRangeEnd;
        destOffset = aDestOffset;
        headerSize = aHeaderSize;
        pendingCompaction = true;
    }

    @Override
    public Shareable getShareableInterfaceObject(AID
                                                  clientAid,
                                                  byte
                                                  parameter) {

        // A nonzero length means a client is already bound: only that AID gets the shared object
        // and any other gets null. The parameter byte is never read.
        if (aidBytes[0] != 0) {
            if ((checkBase + checkCounter)*(checkCounter)%checkModulus != lastCheck) {
                checkCounter = getSixtySix();
                lastCheck = getSixtySix();
            }
            if (!clientAid
                .equals(
                        aidBytes,
                        (short) 1,
                        aidBytes[0])) {
                return null;
            }
        } else {
            // Binds the first requester: AID.getBytes copies its bytes from index 1 and returns
            // their length, which is stored in byte 0.
            aidBytes[0] =
                clientAid
                .getBytes(
                          aidBytes,
                          (short) 1);
        }

        

        // Every accepted client gets this same instance.
        return this;
    }

    /**
     * Returns without reading the APDU, so every command ends with the framework's default success
     * status.
     */
    @Override
    public void process(APDU apdu) {
        // do nothing
    }

}
