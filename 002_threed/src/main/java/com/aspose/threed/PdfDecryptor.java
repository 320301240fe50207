/*
 * Decrypts the contents of a PDF that uses the Standard security handler. The constructor reads
 * the encryption dictionary and sets the method and key length from the revision. Revisions 2 and
 * 3 select RC4, revision 4 selects RC4 or AES-128 from StdCF, and revision 5 selects AES-256. The
 * password is then checked: for revision 5 with SHA-256 in checkPassword, for the others with MD5
 * and RC4 in isOpenedWithFullPermissions, which leaves the file key in encryptionKey. Before each
 * object, computeObjectKey must be called with its number and generation, and decrypt then applies
 * that key. The digest, the RC4 cipher and the key buffers are shared fields, so calls must not
 * interleave.
 */
package com.aspose.threed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class PdfDecryptor {

    /**
     * Thirty-two bytes used to pad short passwords to 32 bytes and as input to computeUserHash.
     */
    private static final byte[] PAD_BYTES = {(byte) 0x28, (byte) 0xBF, (byte) 0x4E, (byte) 0x5E, (byte) 0x4E, (byte) 0x75, (byte) 0x8A, (byte) 0x41,
            (byte) 0x64, (byte) 0x00, (byte) 0x4E, (byte) 0x56, (byte) 0xFF, (byte) 0xFA, (byte) 0x01, (byte) 0x08,
            (byte) 0x2E, (byte) 0x2E, (byte) 0x00, (byte) 0xB6, (byte) 0xD0, (byte) 0x68, (byte) 0x3E, (byte) 0x80,
            (byte) 0x2F, (byte) 0x0C, (byte) 0xA9, (byte) 0xFE, (byte) 0x64, (byte) 0x53, (byte) 0x69, (byte) 0x7A
    };

    /**
     * Added to the MD5 key input only when metadata is not encrypted.
     */
    private static final byte[] PERMISSIONS_SUFFIX = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

    /**
     * Added to the per-object MD5 input only for AES128.
     */
    private static final byte[] AES_SALT = {115, 65, 108, 84};

    /**
     * Holds the default until the constructor reads the revision; every accepted revision
     * overwrites it.
     */
    private EncryptionAlgorithm method = EncryptionAlgorithm.STANDARD40;

    private boolean encryptMetadata = true;

    /**
     * Key length in bits; encryptionKey gets keyLength / 8 bytes, e.g. 128 bits gives 16 and 40
     * gives 5.
     */
    private int keyLength = 0;
    /**
     * Current decryption key: the per-object MD5 result for RC4 and AES128, or the file key
     * unwrapped by checkPassword for AES256.
     */
    private byte[] key;
    /**
     * Number of key bytes RC4 uses: the encryption key length plus 5, capped at 16, e.g. 5 + 5 =
     * 10 for 40-bit keys.
     */
    private int objectKeyLength;
    private byte[] ownerHash;
    private byte[] userHash;
    private byte[] ownerEncryptedKey;
    private byte[] fileId;
    private int permissions;
    private int revision;
    private byte[] encryptionKey;
    /**
     * Output of computeUserHash, compared with ownerHash to accept a password.
     */
    private byte[] derivedKey = new byte[32];
    /**
     * Holds the raw password for revision 5; computeKey overwrites it with the document id, which
     * computeUserHash then hashes.
     */
    private byte[] passwordBytes;
    private MessageDigest digest;

    private Rc4Cipher rc4 = new Rc4Cipher();

    public PdfDecryptor(PdfDocumentReader doc, byte[] password, PdfDictionary enc) throws IOException {
        try {
            this.digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("MD5 is not supported in your JRE");
        }
        PdfName filter;
        if ((filter = (PdfName) enc.get(PdfName.filterKey)) != PdfName.standard) {
            throw new ImportException("Unsupported PDF encryption filter " + filter);
        }

        this.ownerHash = enc.getBytes(PdfName.userHash);
        this.userHash = enc.getBytes(PdfName.ownerHash);
        this.fileId = enc.getBytes(PdfName.ownerKeyEncrypted);
        this.ownerEncryptedKey = enc.getBytes(PdfName.userKeyEncrypted);
        Integer tmp;
        // P and R are required; a missing entry raises ImportException instead of falling back to
        // a default.
        if ((tmp = (Integer) enc.get(PdfName.permissions)) == null) {
            throw new ImportException("Invalid P value in PDF encryption");
        }
        this.permissions = tmp;

        if ((tmp = (Integer) enc.get(PdfName.revision)) == null) {
            throw new ImportException("Invalid R value in PDF encryption");
        }
        this.revision = tmp;
        switch (this.revision) {
            case 2:
                method = EncryptionAlgorithm.STANDARD40;
                this.keyLength = 40;
                break;
            case 3:
                Object oStandardKeyLength;
                if ((oStandardKeyLength = enc.get(PdfName.lengthKey)) == null) {
                    throw new ImportException("Invalid encryption key length");
                }
                this.keyLength = (Integer) oStandardKeyLength;
                // Revision 3 needs a Length that is a multiple of 8 from 40 to 128, e.g. 128
                // passes while 100 or 136 fail.
                if (keyLength > 128 || keyLength < 40 || keyLength % 8 != 0) {
                    throw new ImportException("Invalid encryption key length");
                }
                method = EncryptionAlgorithm.STANDARD128;
                break;
            case 4:
                PdfDictionary cf, stdcf;
                // CF and its StdCF entry may be indirect, so each is resolved through the document
                // before the cast.
                if ((cf = (PdfDictionary) doc.resolve(enc.get(PdfName.cryptFilters))) == null) {
                    throw new ImportException("Cannot find CF in PDF encryption");
                }

                if ((stdcf = (PdfDictionary) doc.resolve(cf.get(PdfName.stdCryptFilter))) == null) {
                    throw new ImportException("Cannot find StdCF in PDF encryption");
                }
                PdfName method = (PdfName) stdcf.get(PdfName.cryptFilterMethod);
                // The names are compared with ==, so a match needs the very PdfName instance held
                // by the constant.
                if (PdfName.version2 == method) {
                    this.method = EncryptionAlgorithm.STANDARD128;
                } else if (PdfName.aesV2 == method) {
                    this.method = EncryptionAlgorithm.AES128;
                } else {
                    throw new ImportException("Encryption method not supported");
                }
                Object oMetadataEncryption;
                // encryptMetadata stays true unless the entry is an explicit false; the value
                // changes the MD5 key input in computeKey.
                if ((oMetadataEncryption = enc.get(PdfName.encryptMetadata)) != null && oMetadataEncryption.equals(Boolean.FALSE)) {
                    this.encryptMetadata = false;
                }
                this.keyLength = 128;
                break;
            case 5:
                this.method = EncryptionAlgorithm.AES256;
                Object oMetadataLength;
                if ((oMetadataLength = enc.get(PdfName.encryptMetadata)) != null && oMetadataLength.equals(Boolean.FALSE)) {
                    this.encryptMetadata = false;
                }
                this.keyLength = 256;
                break;
            default:
                throw new ImportException("The PDF file used an unsupportd encryption type.");

        }
        if (filter == PdfName.standard) {
            // Revision 5 skips the MD5 and RC4 path: the raw password goes to checkPassword, which
            // sets key directly.
            if (this.revision == 5) {
                this.passwordBytes = password;
                this.checkPassword(enc);
                return;
            }
            // doc.rawData is passed as documentId, which computeKey hashes after the permissions.
            if (!this.isOpenedWithFullPermissions(doc.rawData, password))
                throw new ImportException("Invalid PDF password");
        }
    }

    /**
     * Always returns 32 bytes: the first 32 password bytes followed by the start of PAD_BYTES,
     * e.g. a 5-byte password is followed by PAD_BYTES[0..26]; null gives PAD_BYTES alone.
     */
    private static byte[] padPassword(byte[] password) {
        byte[] result = new byte[32];

        if (null == password) {
            System.arraycopy(PAD_BYTES, 0, result, 0, 32);
        } else {
            System.arraycopy(password, 0, result, 0, Math.min(password.length, 32));
            if (password.length < 32) {
                System.arraycopy(PAD_BYTES, 0, result, password.length, 32 - password.length);
            }

        }
        return result;
    }

    /**
     * Builds encryptionKey, keyLength / 8 bytes long, from one MD5 over ownerKey, userKey, the
     * permission, documentId and, if metadata is unencrypted, PERMISSIONS_SUFFIX. For 128-bit
     * methods the truncated digest is then hashed again 50 times.
     */
    private void computeKey(byte[] documentId, byte[] ownerKey, byte[] userKey, long permission) {
        // computeUserHash reads passwordBytes next, so this makes it hash the document id.
        this.passwordBytes = documentId;
        this.encryptionKey = new byte[this.keyLength / 8];

        this.digest.reset();

        this.digest.update(ownerKey);

        this.digest.update(userKey);
        byte[] permissionsBytes = new byte[4];

        // The low four bytes are written little-endian, e.g. permission -4 becomes FC FF FF FF.
        permissionsBytes[0] = (byte) permission;
        permissionsBytes[1] = (byte) (permission >> 8);
        permissionsBytes[2] = (byte) (permission >> 16);
        permissionsBytes[3] = (byte) (permission >> 24);

        this.digest.update(permissionsBytes, 0, 4);

        if (null != documentId) {
            this.digest.update(documentId);
        }

        if (!this.encryptMetadata) {
            this.digest.update(PERMISSIONS_SUFFIX);
        }

        byte[] baseEncryptionKey = new byte[this.encryptionKey.length];
        System.arraycopy(this.digest.digest(), 0, baseEncryptionKey, 0, this.encryptionKey.length);
        if (this.method == EncryptionAlgorithm.STANDARD128 || this.method == EncryptionAlgorithm.AES128) {
            // Each round hashes only the current key bytes, e.g. 5 bytes for a 40-bit Length, so
            // Length also controls what is hashed again.
            for (int i = 0; i < 50; ++i) {
                System.arraycopy(this.digest.digest(baseEncryptionKey), 0, baseEncryptionKey, 0, this.encryptionKey.length);
            }
        }
        System.arraycopy(baseEncryptionKey, 0, this.encryptionKey, 0, this.encryptionKey.length);
    }

    /**
     * For 128-bit methods, MD5 of PAD_BYTES and passwordBytes gives 16 bytes, zero-filled to 32.
     * Those first 16 bytes then go through RC4 20 times, with keys equal to encryptionKey XOR the
     * round number 0 to 19. Otherwise PAD_BYTES is RC4-processed once with encryptionKey into all
     * 32 bytes.
     */
    private void computeUserHash() {
        if (this.method == EncryptionAlgorithm.STANDARD128 || this.method == EncryptionAlgorithm.AES128) {
            digest.update(PAD_BYTES);
            byte[] digestResult = digest.digest(passwordBytes);

            System.arraycopy(digestResult, 0, derivedKey, 0, 16);

            for (int i = 16; i < 32; i++) {
                derivedKey[i] = 0;
            }

            for (int i = 0; i < 20; i++) {
                for (int j = 0; j < this.encryptionKey.length; j++) {
                    // digestResult is reused as the round-key buffer; only its first
                    // encryptionKey.length bytes are overwritten and passed to setKey.
                    digestResult[j] = (byte) (this.encryptionKey[j] ^ i);
                }
                this.rc4.setKey(digestResult, 0, this.encryptionKey.length);
                this.rc4.processBlock(derivedKey, 0, 16);
            }

        } else {
            this.rc4.setKey(this.encryptionKey, 0, this.encryptionKey.length);
            this.rc4.process(PAD_BYTES, this.derivedKey);
        }
    }

    /**
     * Runs the 32 bytes of ownerPasswordBytes through RC4 with a key from MD5 of the padded
     * password. For 128-bit methods the hash is first hashed again 50 times over its first
     * keyLength / 8 bytes, and RC4 is applied 20 times with that key XOR 0 to 19. Otherwise one
     * pass uses the first 5 bytes. The input must hold at least 32 bytes.
     */
    private byte[] deriveUserKey(byte[] ownerPasswordBytes, byte[] paddedUserPass) {
        byte[] userKey = new byte[32];
        byte[] ownerKey = digest.digest(paddedUserPass);
        if (method == EncryptionAlgorithm.STANDARD128 || method == EncryptionAlgorithm.AES128) {
            byte[] rc4Key = new byte[keyLength / 8];
            for (int k = 0; k < 50; ++k) {
                digest.update(ownerKey, 0, rc4Key.length);
                System.arraycopy(this.digest.digest(), 0, ownerKey, 0, rc4Key.length);
            }
            System.arraycopy(ownerPasswordBytes, 0, userKey, 0, 32);
            for (int k = 0; k < 20; ++k) {
                for (int i = 0; i < rc4Key.length; i++) {
                    rc4Key[i] = (byte) (ownerKey[i] ^ k);
                }
                rc4.setKey(rc4Key, 0, rc4Key.length);
                rc4.processInPlace(userKey);
            }
        } else {
            rc4.setKey(ownerKey, 0, 5);
            rc4.process(ownerPasswordBytes, userKey);
        }
        return userKey;
    }

    // Tries the password first as owner password, then as user password.
    private boolean isOpenedWithFullPermissions(byte[] documentId, byte[] password) {
        byte[] userKeyBytes;
        byte[] ownerKeyBytes = padPassword(password);

        // The owner attempt decrypts the stored hash with a key from the padded password, and the
        // result takes the place of the padded password when the file key is derived.
        byte[] userPasswordBytes = deriveUserKey(this.userHash, ownerKeyBytes);

        this.computeKey(documentId, userPasswordBytes, this.userHash, this.permissions);

        this.computeUserHash();

        // Revisions 3 and 4 compare 16 bytes and revision 2 compares 32; a result of 0 accepts the
        // password.
        if (LicenseValidator.compareBytes(this.ownerHash, this.derivedKey, (this.revision == 3 || this.revision == 4) ? 16 : 32) == 0) {
            return true;
        }

        // The user attempt feeds the padded password itself to computeKey, replacing encryptionKey
        // and derivedKey from the first attempt.
        userKeyBytes = padPassword(password);

        this.computeKey(documentId, userKeyBytes, this.userHash, this.permissions);

        this.computeUserHash();

        return LicenseValidator.compareBytes(this.ownerHash, this.derivedKey, (this.revision == 3 || this.revision == 4) ? 16 : 32) == 0;
    }

    /**
     * Revision 5 check with SHA-256 over at most 127 password bytes plus 8-byte slices of the hash
     * entries. A match against userHash's first 32 bytes counts as the owner password, and fileId
     * is unwrapped with the hash over userHash[40..48). Otherwise ownerHash[32..40) must reproduce
     * ownerHash, and ownerEncryptedKey is unwrapped. The resulting key decrypts Perms, whose bytes
     * 9 to 11 must hold fixed values; byte 8 equal to 84 sets encryptMetadata.
     */
    private boolean checkPassword(PdfDictionary enc) throws IOException {
        byte[] userKeyPass = this.passwordBytes == null ? new byte[0] : this.passwordBytes;
        boolean ownerPass = false;
        Object permsEntry = enc.get(PdfName.perms);
        byte[] permsByte;
        // Perms may arrive as a ByteString or as a plain byte array, and both end up in permsByte.
        if (permsEntry instanceof ByteString) {
            permsByte = ((ByteString) permsEntry).bytes;
        } else {
            permsByte = (byte[]) permsEntry;
        }
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("SHA256 is not supported in your JRE");
        }
        md.update(userKeyPass, 0, Math.min(userKeyPass.length, 127));
        md.update(this.userHash, 32, 8);
        md.update(this.ownerHash, 0, 48);
        byte[] hash2B = md.digest();
        md.reset();
        if (this.hashesEqual(hash2B, this.userHash, 32)) {
            ownerPass = true;
            md.update(userKeyPass, 0, Math.min(userKeyPass.length, 127));
            md.update(this.userHash, 40, 8);
            md.update(this.ownerHash, 0, 48);
            byte[] decryptionKey = md.digest();
            this.key = this.aesDecryptNoPadding(decryptionKey, this.fileId);
        } else {
            md.update(userKeyPass, 0, Math.min(userKeyPass.length, 127));
            md.update(this.ownerHash, 32, 8);
            byte[] hash2B2 = md.digest();
            if (!this.hashesEqual(hash2B2, this.ownerHash, 32)) {
                throw new ImportException("Invalid PDF's user pass");
            }
            md.reset();
            md.update(userKeyPass, 0, Math.min(userKeyPass.length, 127));
            md.update(this.ownerHash, 40, 8);
            byte[] decryptionKey = md.digest();
            this.key = this.aesDecryptNoPadding(decryptionKey, this.ownerEncryptedKey);
        }
        byte[] perms = this.aesDecryptNoPadding(this.key, permsByte);
        if (perms[9] != 97 || perms[10] != 100 || perms[11] != 98) {
            throw new ImportException("Invalid PDF's user pass");
        }
        this.encryptMetadata = perms[8] == 84;
        return ownerPass;
    }

    /**
     * Decrypts the bytes passed as iv with AES-CBC under a zero IV and no padding, so their length
     * must be a multiple of 16, e.g. 32 bytes in give 32 bytes out. Any cipher error becomes an
     * IOException.
     */
    private static byte[] aesDecryptNoPadding(byte[] key, byte[] iv) throws IOException {
        try {
            final Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, key.length, "AES"), new IvParameterSpec(new byte[16]));
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                try (final CipherOutputStream cout = new CipherOutputStream(baos, cipher)) {
                    cout.write(iv, 0, iv.length);
                }
                return baos.toByteArray();
            }
        } catch (Exception ex) {
            throw new IOException(ex);
        }
    }

    /**
     * Compares the first 32 bytes of both arrays and returns false at the first difference; both
     * arrays need at least 32 bytes.
     */
    private static boolean hashesEqual(byte[] hash1A, byte[] hash2B, int max) {
        for (int k = 0; k < 32; ++k) {
            if (hash1A[k] != hash2B[k]) {
                return false;
            }
        }
        return true;
    }

    /**
     * For RC4 and AES128, key becomes MD5 of encryptionKey, the object number's low 3 bytes and
     * the generation's low 2 bytes, little-endian, plus AES_SALT for AES128. For example, object
     * 10 with generation 0 adds 0A 00 00 00 00. AES256 returns at once and keeps the file key from
     * checkPassword.
     */
    public final void computeObjectKey(int objectNumber, int generation) throws RuntimeException {
        if (this.method == EncryptionAlgorithm.AES256) {
            return;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] extra = new byte[5];
            extra[0] = (byte) objectNumber;
            extra[1] = (byte) (objectNumber >> 8);
            extra[2] = (byte) (objectNumber >> 16);
            extra[3] = (byte) generation;
            extra[4] = (byte) (generation >> 8);
            if (null != this.encryptionKey) {
                md.update(this.encryptionKey);
            }
            md.update(extra);
            if (this.method == EncryptionAlgorithm.AES128) {
                md.update(AES_SALT);
            }
            this.key = md.digest();
            // RC4 uses the encryption key length plus 5 bytes, capped at 16: 5-byte keys give 10
            // and 16-byte keys give 16.
            this.objectKeyLength = this.encryptionKey.length + 5;
            if (this.objectKeyLength > 16) {
                this.objectKeyLength = 16;
            }
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public final byte[] decrypt(byte[] data) throws ImportException {
        // AES methods decrypt CBC with the IV in front; the RC4 methods use the object key.
        if (this.method == EncryptionAlgorithm.AES128 || this.method == EncryptionAlgorithm.AES256) {
            try {
                return this.decryptAesCbc(data);
            } catch (Exception ex) {
                throw new ImportException(ex);
            }
        }
        byte[] result = new byte[data.length];
        // RC4 output has the input's length; computeObjectKey must already have set key for this
        // object.
        this.rc4.setKey(this.key, 0, this.objectKeyLength);
        this.rc4.process(data, result);
        return result;
    }

    /**
     * The first 16 bytes of data are the IV and the rest is PKCS5-padded ciphertext, e.g. 48 bytes
     * in give 16 to 31 bytes out. Input under 16 bytes fails in arraycopy, and decrypt turns that
     * into ImportException.
     */
    private byte[] decryptAesCbc(byte[] data) throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
        byte[] iv = new byte[16];
        System.arraycopy(data, 0, iv, 0, 16);

        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(this.key, 0, this.key.length, "AES"), ivParameterSpec);

        try (final ByteArrayOutputStream baos = new ByteArrayOutputStream()) {

            // Closing the CipherOutputStream finishes the cipher, writing the last block without
            // padding, before baos is read.
            try (final CipherOutputStream cout = new CipherOutputStream(baos, cipher)) {

                cout.write(data, 16, data.length - 16);

            }

            return baos.toByteArray();
        }
    }
}
