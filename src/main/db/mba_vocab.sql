-- Vocabulary seed rows (made-up short meanings of common English words) for the flash cards:
-- status 'M' mastered / 'U' unmastered, syncstatus 'T' synced. Words start with a capital letter,
-- as the flash cards' A-Z strip is "A".."Z".
INSERT INTO wordlist (_id, word, part_of_speech, meaning, synonym, status, syncstatus) VALUES
 (1, 'Abate', 'verb', 'To become less strong or intense.', 'Subside', 'U', 'T'),
 (2, 'Benevolent', 'adjective', 'Kind and wishing good to others.', 'Kindly', 'M', 'T'),
 (3, 'Candid', 'adjective', 'Open and honest in what one says.', 'Frank', 'U', 'T'),
 (4, 'Cogent', 'adjective', 'Clear, logical and convincing.', 'Compelling', 'M', 'T'),
 (5, 'Diligent', 'adjective', 'Showing care and steady effort in work.', 'Industrious', 'M', 'T'),
 (6, 'Eloquent', 'adjective', 'Fluent and persuasive in speaking or writing.', 'Articulate', 'U', 'T'),
 (7, 'Frugal', 'adjective', 'Careful not to spend more than needed.', 'Thrifty', 'U', 'T'),
 (8, 'Gregarious', 'adjective', 'Fond of the company of others.', 'Sociable', 'M', 'T'),
 (9, 'Meticulous', 'adjective', 'Very careful about small details.', 'Thorough', 'U', 'T'),
 (10, 'Pragmatic', 'adjective', 'Dealing with things in a practical way.', 'Practical', 'U', 'T'),
 (11, 'Zealous', 'adjective', 'Full of energy for a cause or aim.', 'Eager', 'U', 'T');
